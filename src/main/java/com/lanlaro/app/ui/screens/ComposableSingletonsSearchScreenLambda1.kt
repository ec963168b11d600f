/*
 * Draws one of thirty fixed pieces of screen chrome, such as back arrows, close and search icons,
 * titles and dialog texts, chosen by the integer id each instance holds. Each instance is a
 * function object: calling it runs invoke, which branches on classId and emits a single Icon or
 * Text, or a TopAppBar for id 12. The companion builds one instance for each id from 0 to 29 when
 * it is first initialized, so callers can pass those shared objects as content slots instead of
 * building new lambdas. Nothing is shared between branches except that id 12 calls id 11 to draw
 * its title.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import com.pandatalk.app.debug.R
import androidx.compose.material.icons.filled.Explore
import androidx.compose.material.icons.filled.Search

// Shared composable content blocks; classId selects which one is drawn.
class ComposableSingletonsSearchScreenLambda1(private val classId: Int) {

    /**
     * The opt-in is needed because case 12 calls TopAppBar, which Material3 marks as experimental.
     * The colors come from MaterialTheme, so each call reads whatever theme encloses the caller at
     * that point.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    @Composable
    operator fun invoke(): Unit {
        // No branch checks the range, so any id without its own case falls through to else. For
        // example, classId 29 and classId -1 both show the topics_delete_confirm text.
        when (classId) {
            0 -> {
                // With no size modifier, Icon uses its default 24dp. The onBackground tint keeps
                // the arrow readable on the plain screen background.
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            // A 16dp close glyph in the error color, smaller than the 20dp close icon in case 4.
            1 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.cancel),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.error
                )
            }
            // The muted outlineVariant color matches the tint of case 3's search icon, so this
            // text and that icon share one colour.
            2 -> {
                Text(
                    text = stringResource(R.string.search),
                    color = MaterialTheme.colorScheme.outlineVariant,
                    fontSize = 15.sp
                )
            }
            // The 20dp size is set explicitly, unlike the back arrows, which keep the 24dp
            // default.
            3 -> {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = stringResource(R.string.content_desc_search),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.outlineVariant
                )
            }
            // Same size as case 3's search icon, but tinted onSurfaceVariant instead of
            // outlineVariant.
            4 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // At 22dp this icon sits between the 20dp icons and the 24dp default, and the primary
            // color sets it apart from the neutral icons.
            5 -> {
                Icon(
                    imageVector = Icons.Filled.Explore,
                    contentDescription = stringResource(R.string.discover_explore),
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.primary
                )
            }
            // Same glyph and size as case 1, but with a neutral tint and the remove label, so
            // screen readers announce a different action.
            6 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.remove),
                    modifier = Modifier.size(16.dp),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // An 18sp bold title, two sizes smaller than the 20sp titles in cases 11 and 22.
            7 -> {
                Text(
                    text = stringResource(R.string.screen_key_verification),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold
                )
            }
            // Draws exactly what cases 0, 23 and 27 draw. Because each has its own id, editing one
            // of these arrows leaves the others unchanged.
            8 -> {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            // No color is given, so the text takes the content color of whatever container hosts
            // it.
            9 -> {
                Text(
                    text = stringResource(R.string.server_restart_required),
                    fontWeight = FontWeight.SemiBold
                )
            }
            // Unstyled body text that takes its font and color entirely from the surrounding
            // container.
            10 -> {
                Text(text = stringResource(R.string.server_restart_message))
            }
            // Case 12 also draws this branch, so any change to this title shows up in that app bar
            // as well.
            11 -> {
                Text(
                    text = stringResource(R.string.screen_settings),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            // The call instance11() goes through the companion value and the invoke operator, so
            // it runs the case 11 branch inside the bar's title slot.
            12 -> {
                // The title is case 11's settings title, so the text is not defined twice in this
                // when.
                TopAppBar(
                    title = { instance11() },
                    colors = TopAppBarDefaults.topAppBarColors(
                        containerColor = MaterialTheme.colorScheme.surfaceVariant
                    )
                )
            }
            // The fixed white tint ignores MaterialTheme, so this icon stays white in both light
            // and dark color schemes.
            13 -> {
                Icon(
                    imageVector = Icons.Filled.Delete,
                    contentDescription = stringResource(R.string.delete),
                    tint = Color.White
                )
            }
            // Same glyph, label and white tint as case 15.
            14 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    tint = Color.White
                )
            }
            // Identical to case 14, so changing one of them does not change the other.
            15 -> {
                Icon(
                    imageVector = Icons.Filled.Close,
                    contentDescription = stringResource(R.string.close),
                    tint = Color.White
                )
            }
            // fillMaxWidth together with TextAlign.Center centers the text across its whole
            // parent. White at alpha 0.5 makes it half transparent.
            16 -> {
                Text(
                    text = stringResource(R.string.status_placeholder),
                    modifier = Modifier.fillMaxWidth(),
                    color = Color.White.copy(alpha = 0.5f),
                    fontSize = 20.sp,
                    textAlign = TextAlign.Center
                )
            }
            // Plain text, so its font and color come from the container, such as a dialog title
            // slot.
            17 -> {
                Text(text = stringResource(R.string.status_delete_title))
            }
            // Styled only by its container, like case 17.
            18 -> {
                Text(text = stringResource(R.string.status_delete_confirm))
            }
            // Bold weight is set here, while color and size are inherited.
            19 -> {
                Text(
                    text = stringResource(R.string.status_title),
                    fontWeight = FontWeight.Bold
                )
            }
            // With no tint, the arrow follows the content color of its container rather than
            // onBackground like the other back arrows.
            20 -> {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back)
                )
            }
            // The onPrimary tint is the scheme's contrast color for content drawn on the primary
            // color.
            21 -> {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = stringResource(R.string.status_add),
                    tint = MaterialTheme.colorScheme.onPrimary
                )
            }
            // Same size, weight and color as the settings title in case 11, but with the sticker
            // store text.
            22 -> {
                Text(
                    text = stringResource(R.string.sticker_store_title),
                    color = MaterialTheme.colorScheme.onBackground,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.SemiBold
                )
            }
            23 -> {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            // Has neither a tint nor a size, so both the color and the 24dp size come from
            // defaults.
            24 -> {
                Icon(
                    imageVector = Icons.Filled.Add,
                    contentDescription = stringResource(R.string.create_sticker_pack_title)
                )
            }
            // Its onSurfaceVariant color matches case 26's search icon, so the two read as one
            // group.
            25 -> {
                Text(
                    text = stringResource(R.string.sticker_store_search),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Same label as case 3, but with the default 24dp size and an onSurfaceVariant tint.
            26 -> {
                Icon(
                    imageVector = Icons.Filled.Search,
                    contentDescription = stringResource(R.string.content_desc_search),
                    tint = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
            // Draws the same as cases 0, 8 and 23.
            27 -> {
                Icon(
                    imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                    contentDescription = stringResource(R.string.back),
                    tint = MaterialTheme.colorScheme.onBackground
                )
            }
            // This text uses onBackground, while the confirmation text in else uses the softer
            // onSurfaceVariant.
            28 -> {
                Text(
                    text = stringResource(R.string.topics_delete),
                    color = MaterialTheme.colorScheme.onBackground
                )
            }
            else -> {
                // Reached by classId 29 and by any other id that has no branch.
                Text(
                    text = stringResource(R.string.topics_delete_confirm),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }
    }

    /**
     * Each value here is created once, and instance N carries classId N. Because callers pass the
     * same object on every recomposition, slot parameters compare equal by reference.
     */
    companion object {
        val instance = ComposableSingletonsSearchScreenLambda1(0)
        val instance1 = ComposableSingletonsSearchScreenLambda1(1)
        val instance2 = ComposableSingletonsSearchScreenLambda1(2)
        val instance3 = ComposableSingletonsSearchScreenLambda1(3)
        val instance4 = ComposableSingletonsSearchScreenLambda1(4)
        val instance5 = ComposableSingletonsSearchScreenLambda1(5)
        val instance6 = ComposableSingletonsSearchScreenLambda1(6)
        val instance7 = ComposableSingletonsSearchScreenLambda1(7)
        val instance8 = ComposableSingletonsSearchScreenLambda1(8)
        val instance9 = ComposableSingletonsSearchScreenLambda1(9)
        val instance10 = ComposableSingletonsSearchScreenLambda1(10)
        val instance11 = ComposableSingletonsSearchScreenLambda1(11)
        val instance12 = ComposableSingletonsSearchScreenLambda1(12)
        val instance13 = ComposableSingletonsSearchScreenLambda1(13)
        val instance14 = ComposableSingletonsSearchScreenLambda1(14)
        val instance15 = ComposableSingletonsSearchScreenLambda1(15)
        val instance16 = ComposableSingletonsSearchScreenLambda1(16)
        val instance17 = ComposableSingletonsSearchScreenLambda1(17)
        val instance18 = ComposableSingletonsSearchScreenLambda1(18)
        val instance19 = ComposableSingletonsSearchScreenLambda1(19)
        val instance20 = ComposableSingletonsSearchScreenLambda1(20)
        val instance21 = ComposableSingletonsSearchScreenLambda1(21)
        val instance22 = ComposableSingletonsSearchScreenLambda1(22)
        val instance23 = ComposableSingletonsSearchScreenLambda1(23)
        val instance24 = ComposableSingletonsSearchScreenLambda1(24)
        val instance25 = ComposableSingletonsSearchScreenLambda1(25)
        val instance26 = ComposableSingletonsSearchScreenLambda1(26)
        val instance27 = ComposableSingletonsSearchScreenLambda1(27)
        val instance28 = ComposableSingletonsSearchScreenLambda1(28)
        /**
         * Id 29 has no case of its own, so this instance draws the else branch's
         * topics_delete_confirm text.
         */
        val instance29 = ComposableSingletonsSearchScreenLambda1(29)
    }
}
