/*
 * Draws one small piece of the vault screen's UI, such as a title, a hint text, an icon or a whole
 * top app bar, chosen by an integer id fixed when the object is built. The companion holds one
 * shared instance per id, and callers pass these instances where a composable is needed and call
 * Content inside a composition. Content reads only the id, so each instance always draws the same
 * element, with strings from resources and colours mostly from the current MaterialTheme.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.PersonAdd
import androidx.compose.material.icons.filled.QrCode2
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.pandatalk.app.debug.R

// Composable lambdas hoisted from VaultScreen.kt, selected by id.
internal class VaultScreenLambda1(private val id: Int) {
    /**
     * The opt-in is needed because case 24 calls TopAppBar, which Material 3 marks as
     * experimental; removing it turns that call into an opt-in error.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    fun Content() {
        // Each call emits exactly one composable. Ids 0 to 27 have their own branch, and every
        // other id, negative or larger, reaches the final close-icon branch.
        when (id) {
            // Draws the same vault title as case 24, with the same colour, size and weight, but as
            // bare text. Case 24 wraps that text in its own app bar.
            0 -> Text(stringResource(R.string.screen_vault), color = MaterialTheme.colorScheme.onBackground, fontSize = 20.sp, fontWeight = FontWeight.SemiBold)
            1 -> Text(stringResource(R.string.topics_name_hint))
            // Uses the same Add icon as case 25, but the screen reader hears the topics_new string
            // here and the plain add string there.
            2 -> Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.topics_new))
            3 -> Text(stringResource(R.string.topics_search_hint), color = MaterialTheme.colorScheme.onSurfaceVariant)
            4 -> Icon(Icons.Filled.Search, contentDescription = stringResource(R.string.content_desc_search), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            5 -> Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.close), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            // Uses a fixed opaque ARGB colour, so this delete label keeps one colour in light and
            // dark themes. The delete label in case 21 follows the theme's error colour instead.
            6 -> Text(stringResource(R.string.topics_delete), color = Color(0xFFEF4444))
            7 -> Text(stringResource(R.string.screen_profile), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            8 -> Text(stringResource(R.string.confirm_block_user_desc), color = MaterialTheme.colorScheme.onSurfaceVariant)
            9 -> Text(stringResource(R.string.reset_encryption_title), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            10 -> Text(stringResource(R.string.reset_encryption_desc), color = MaterialTheme.colorScheme.onSurfaceVariant)
            // fillMaxWidth is what lets TextAlign.Center work. Without it the Text is only as wide
            // as its content, so centring would not move it.
            11 -> Text(stringResource(R.string.qr_code), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.Bold, modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center)
            12 -> Icon(Icons.Filled.ArrowBack, contentDescription = stringResource(R.string.back), tint = MaterialTheme.colorScheme.onBackground)
            13 -> Icon(Icons.Filled.QrCode2, contentDescription = stringResource(R.string.qr_code), tint = MaterialTheme.colorScheme.onBackground)
            14 -> Text(stringResource(R.string.add_contact))
            // Cases 15, 17 and 18 give a null contentDescription, so accessibility services treat
            // these 20 dp icons as decorative. The text in cases 14 and 16 carries their meaning.
            15 -> Icon(Icons.Filled.PersonAdd, contentDescription = null, modifier = Modifier.size(20.dp))
            16 -> Text(stringResource(R.string.qr_code))
            17 -> Icon(Icons.Filled.QrCode2, contentDescription = null, modifier = Modifier.size(20.dp))
            18 -> Icon(Icons.Filled.NotificationsOff, contentDescription = null, modifier = Modifier.size(20.dp))
            19 -> Text(stringResource(R.string.label_pin_code))
            // Cases 20 and 22 draw at 18 dp, smaller than the 20 dp icons above. Both keep a
            // spoken description.
            20 -> Icon(Icons.Filled.MoreVert, contentDescription = stringResource(R.string.more), modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.onSurfaceVariant)
            21 -> Text(stringResource(R.string.delete), color = MaterialTheme.colorScheme.error)
            22 -> Icon(Icons.Filled.Delete, contentDescription = stringResource(R.string.content_desc_delete), modifier = Modifier.size(18.dp), tint = MaterialTheme.colorScheme.error)
            23 -> Text(stringResource(R.string.btn_add_to_vault), color = MaterialTheme.colorScheme.onBackground, fontWeight = FontWeight.SemiBold)
            // The bar's container uses surfaceVariant, not the background colour, so it stands out
            // from the content below. The title inside matches case 0 exactly.
            24 -> TopAppBar(
                                title = {
                                    Text(
                                        stringResource(R.string.screen_vault),
                                        color = MaterialTheme.colorScheme.onBackground,
                                        fontSize = 20.sp,
                                        fontWeight = FontWeight.SemiBold,
                                    )
                                },
                                colors = TopAppBarDefaults.topAppBarColors(
                                    containerColor = MaterialTheme.colorScheme.surfaceVariant,
                                ),
                            )
            25 -> Icon(Icons.Filled.Add, contentDescription = stringResource(R.string.add))
            26 -> Text(stringResource(R.string.vault_delete_item_title), color = MaterialTheme.colorScheme.onBackground)
            // Shows the same label_pin_code text as case 19, so either instance gives identical
            // output.
            27 -> Text(stringResource(R.string.label_pin_code))
            else -> Icon(Icons.Filled.Close, contentDescription = stringResource(R.string.call_verify_close), tint = Color.White.copy(0.6f))
        }
    }
    /**
     * Each Variant is created once, when the companion is first used, and the same instance is
     * then shared by every caller. VariantN holds id N, so Variant0 to Variant27 map to their own
     * branches. Variant28 and Variant29 both reach the final branch, which draws a close icon
     * tinted white at 0.6 alpha, described by call_verify_close.
     */
    companion object {
        val Variant0 = VaultScreenLambda1(0)
        val Variant1 = VaultScreenLambda1(1)
        val Variant2 = VaultScreenLambda1(2)
        val Variant3 = VaultScreenLambda1(3)
        val Variant4 = VaultScreenLambda1(4)
        val Variant5 = VaultScreenLambda1(5)
        val Variant6 = VaultScreenLambda1(6)
        val Variant7 = VaultScreenLambda1(7)
        val Variant8 = VaultScreenLambda1(8)
        val Variant9 = VaultScreenLambda1(9)
        val Variant10 = VaultScreenLambda1(10)
        val Variant11 = VaultScreenLambda1(11)
        val Variant12 = VaultScreenLambda1(12)
        val Variant13 = VaultScreenLambda1(13)
        val Variant14 = VaultScreenLambda1(14)
        val Variant15 = VaultScreenLambda1(15)
        val Variant16 = VaultScreenLambda1(16)
        val Variant17 = VaultScreenLambda1(17)
        val Variant18 = VaultScreenLambda1(18)
        val Variant19 = VaultScreenLambda1(19)
        val Variant20 = VaultScreenLambda1(20)
        val Variant21 = VaultScreenLambda1(21)
        val Variant22 = VaultScreenLambda1(22)
        val Variant23 = VaultScreenLambda1(23)
        val Variant24 = VaultScreenLambda1(24)
        val Variant25 = VaultScreenLambda1(25)
        val Variant26 = VaultScreenLambda1(26)
        val Variant27 = VaultScreenLambda1(27)
        val Variant28 = VaultScreenLambda1(28)
        val Variant29 = VaultScreenLambda1(29)
    }
}
