package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.theme.ChatBackgroundOption

/** A chat background choice: a swatch of its colours with [name] under it, outlined when selected. */
@Composable
fun BackgroundCard(name: String, option: ChatBackgroundOption, selected: Boolean, onClick: () -> Unit) {
    // The default background has no colours of its own and shows the theme's.
    val colors = option.colors.ifEmpty { listOf(MaterialTheme.colorScheme.background, MaterialTheme.colorScheme.surface) }
    val shape = RoundedCornerShape(12.dp)
    Column(Modifier.clickable(onClick = onClick).padding(4.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(
            Modifier.fillMaxWidth().aspectRatio(0.75f).clip(shape).background(Brush.verticalGradient(colors)).border(
                if (selected) 2.dp else 1.dp,
                if (selected) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
                shape
            )
        )
        Text(name, Modifier.padding(top = 4.dp), fontSize = 12.sp, maxLines = 1)
    }
}
