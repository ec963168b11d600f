/*
 * Shows the localized crop-photo heading as 18sp semibold white text; sp units scale with the
 * user's font-size setting, while the white color ignores the theme.
 */
package com.lanlaro.app.ui.components

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.pandatalk.app.debug.R

@Composable
internal fun CropPhotoTitle() {
    Text(
        stringResource(R.string.crop_photo),
        color = Color.White,
        fontSize = 18.sp,
        fontWeight = FontWeight.SemiBold
    )
}
