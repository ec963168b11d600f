/*
 * Draws thirty small composable pieces of chat and related screens: an offline banner, an error
 * snackbar, button labels and list rows. The piece drawn is chosen only by the integer fixed when
 * an instance is built. A call comes in through the operator invoke with one untyped argument,
 * which the content lambda routes by classId. It either draws the piece itself (ids 0 and 7) or
 * casts the argument and passes it to the RowScope or LazyItemScope overload, which switches on
 * the same classId. The instances hold no changing state, so the shared companion objects can be
 * reused across recompositions.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Receipt
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Snackbar
import androidx.compose.material3.SnackbarData
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.sp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.res.stringResource
import com.lanlaro.app.ui.theme.ErrorRed
import com.pandatalk.app.debug.R

/**
 * A single class holds thirty composable bodies. The classId fixed at construction decides which
 * body runs.
 */
internal class ChatScreenLambda33(private val classId: Int) {

    /**
     * Holds one prebuilt instance per classId from 0 to 29. Callers pass these around instead of
     * building new ones, so each piece keeps the same object identity every time it is used.
     */
    companion object {
        internal val INSTANCE0 = ChatScreenLambda33(0)
        internal val INSTANCE1 = ChatScreenLambda33(1)
        internal val INSTANCE2 = ChatScreenLambda33(2)
        internal val INSTANCE3 = ChatScreenLambda33(3)
        internal val INSTANCE4 = ChatScreenLambda33(4)
        internal val INSTANCE5 = ChatScreenLambda33(5)
        internal val INSTANCE6 = ChatScreenLambda33(6)
        internal val INSTANCE7 = ChatScreenLambda33(7)
        internal val INSTANCE8 = ChatScreenLambda33(8)
        internal val INSTANCE9 = ChatScreenLambda33(9)
        internal val INSTANCE10 = ChatScreenLambda33(10)
        internal val INSTANCE11 = ChatScreenLambda33(11)
        internal val INSTANCE12 = ChatScreenLambda33(12)
        internal val INSTANCE13 = ChatScreenLambda33(13)
        internal val INSTANCE14 = ChatScreenLambda33(14)
        internal val INSTANCE15 = ChatScreenLambda33(15)
        internal val INSTANCE16 = ChatScreenLambda33(16)
        internal val INSTANCE17 = ChatScreenLambda33(17)
        internal val INSTANCE18 = ChatScreenLambda33(18)
        internal val INSTANCE19 = ChatScreenLambda33(19)
        internal val INSTANCE20 = ChatScreenLambda33(20)
        internal val INSTANCE21 = ChatScreenLambda33(21)
        internal val INSTANCE22 = ChatScreenLambda33(22)
        internal val INSTANCE23 = ChatScreenLambda33(23)
        internal val INSTANCE24 = ChatScreenLambda33(24)
        internal val INSTANCE25 = ChatScreenLambda33(25)
        internal val INSTANCE26 = ChatScreenLambda33(26)
        internal val INSTANCE27 = ChatScreenLambda33(27)
        internal val INSTANCE28 = ChatScreenLambda33(28)
        /**
         * INSTANCE29 reaches no case of its own. The content lambda sends it to the LazyItemScope
         * overload, whose else branch draws the same centred progress spinner as classId 15.
         */
        internal val INSTANCE29 = ChatScreenLambda33(29)
    }

    // Runs the composable body picked by classId with the caller's scope or data
    @Composable
    operator fun invoke(p1: Any) {
        // Delegates to the per-instance lambda. The argument's expected type depends on classId:
        // SnackbarData for 0, RowScope for the button ids, LazyItemScope for the list ids, and
        // anything for 7, which ignores it.
        content(p1)
    }

    /**
     * Built once per instance at construction. The first when branch that matches wins, so 7 is
     * checked before the ranges, and every id not listed explicitly falls to the LazyItemScope
     * branch.
     */
    private val content: @Composable (Any) -> Unit = { p1 ->
        when (classId) {
            // Draws the offline banner. The argument is ignored, so any value can be passed for
            // this id.
            7 -> {
                // AnimatedVisibility content
                val warningColor = Color(0xFFEAB308)
                // The background uses the warning colour at 10 percent alpha, and the icon and
                // text use it at full strength, so all three share one tint.
                Row(
                    Modifier
                        .fillMaxWidth()
                        .background(warningColor.copy(alpha = 0.1f))
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                    horizontalArrangement = Arrangement.Center,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        Icons.Default.WifiOff,
                        contentDescription = stringResource(R.string.content_desc_no_internet),
                        tint = warningColor,
                        modifier = Modifier.size(16.dp)
                    )
                    // Puts an 8 dp gap between the 16 dp icon and the message text.
                    Spacer(Modifier.width(8.dp))
                    Text(
                        stringResource(R.string.msg_offline_composable),
                        color = warningColor,
                        fontSize = 13.sp,
                        textAlign = TextAlign.Center
                    )
                }
            }

            in 1..6, in 8..12, in 20..24, 27 -> {
                // RowScope content (button labels)
                invoke(p1 as RowScope)
            }

            // Only the Scaffold snackbar host should use this id, since passing anything other
            // than SnackbarData fails at the cast.
            0 -> {
                // Snackbar lambda
                val data = p1 as SnackbarData
                // Colours the snackbar with the theme's error-container pair and keeps the action
                // button in the primary colour.
                Snackbar(
                    snackbarData = data,
                    containerColor = MaterialTheme.colorScheme.errorContainer,
                    contentColor = MaterialTheme.colorScheme.onErrorContainer,
                    actionColor = MaterialTheme.colorScheme.primary
                )
            }

            else -> {
                // LazyItemScope content
                invoke(p1 as LazyItemScope)
            }
        }
    }

    // RowScope invocations (button contents)
    @Composable
    fun invoke(scope: RowScope) {
        // Only ids sent from the RowScope branch reach this switch. Id 27 has no case here, so it
        // lands in else and shows the cancel label.
        when (classId) {
            // Ids 1 and 2 form a pair: the first is an emphasised action label, and the second is
            // a muted dismiss label in the onSurfaceVariant colour.
            1 -> Text(stringResource(R.string.tfa_nudge_setup), fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold)
            2 -> Text(stringResource(R.string.tfa_nudge_later),
                color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 13.sp)
            3 -> Text(stringResource(R.string.battery_optimization_action), fontSize = 13.sp,
                fontWeight = FontWeight.SemiBold)
            // Uses a fixed colour that does not follow the theme, unlike the neighbouring labels.
            4 -> Text(stringResource(R.string.live_location_notification_stop),
                color = Color(0xFFF97316), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            5 -> Text(stringResource(R.string.btn_later), fontSize = 12.sp)
            6 -> Text(stringResource(R.string.btn_verify), fontSize = 12.sp, fontWeight = FontWeight.Bold)
            // Ids 8 and 12 draw the same label with the same styling.
            8 -> Text(stringResource(R.string.retry), fontWeight = FontWeight.SemiBold)
            9 -> Text(stringResource(R.string.dm_aes_confirm))
            10 -> Text(stringResource(R.string.dm_aes_cancel))
            11 -> Text(stringResource(R.string.invite), fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
            12 -> Text(stringResource(R.string.retry), fontWeight = FontWeight.SemiBold)
            // This is the only button body with more than one child. The icon, the 8 dp spacer and
            // the text lay out side by side because the caller supplies a RowScope.
            20 -> {
                // OutlinedButton content
                Icon(Icons.Default.QrCodeScanner, stringResource(R.string.content_desc_scan_qr), modifier = Modifier.size(20.dp))
                Spacer(Modifier.width(8.dp))
                Text(stringResource(R.string.link_device_scan_qr), fontSize = 15.sp, fontWeight = FontWeight.SemiBold)
            }
            // Ids 21 and 23 mark destructive actions with ErrorRed. Their cancel partners, 22 and
            // 24, use default styling.
            21 -> Text(stringResource(R.string.label_terminate), color = ErrorRed)
            22 -> Text(stringResource(R.string.cancel))
            23 -> Text(stringResource(R.string.btn_terminate_sessions), color = ErrorRed)
            24 -> Text(stringResource(R.string.cancel))
            else -> Text(stringResource(R.string.cancel))
        }
    }

    // LazyItemScope invocations (LazyColumn items)
    @Composable
    fun invoke(scope: LazyItemScope) {
        // Only ids from the LazyItemScope branch arrive here. Id 29 has no case of its own and
        // reaches else.
        when (classId) {
            // The padding is applied by this item rather than by the list, so the banner is inset
            // even if the list has no content padding.
            13 -> InviteBanner(modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            14 -> Text(stringResource(R.string.global_search_results),
                color = MaterialTheme.colorScheme.primary, fontSize = 14.sp, fontWeight = FontWeight.Bold,
                modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
            // Draws a spinner centred in a full-width box with 16 dp padding, which suits a
            // loading row at the end of a list.
            15 -> Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) {
                CircularProgressIndicator(modifier = Modifier.size(24.dp),
                    color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp)
            }
            16 -> Box(Modifier.fillMaxWidth().padding(32.dp), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.search_no_results),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    fontSize = 14.sp, textAlign = TextAlign.Center)
            }
            17 -> Text(stringResource(R.string.credits_transactions), color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold, modifier = Modifier.padding(bottom = 8.dp))
            // Draws the empty-transactions state. The icon is drawn at 30 percent alpha and is
            // followed by a title and a centred description, with 12 dp and 4 dp gaps between
            // them.
            18 -> Column(Modifier.fillMaxWidth().padding(vertical = 48.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                Icon(Icons.Default.Receipt, stringResource(R.string.content_desc_receipt), tint = MaterialTheme.colorScheme.outlineVariant.copy(alpha = 0.3f), modifier = Modifier.size(48.dp))
                Spacer(Modifier.height(12.dp))
                Text(stringResource(R.string.credits_no_transactions),
                    color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(4.dp))
                Text(stringResource(R.string.credits_no_transactions_desc),
                    color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 14.sp, textAlign = TextAlign.Center)
            }
            19 -> Text(stringResource(R.string.credits_error), color = MaterialTheme.colorScheme.error, fontSize = 14.sp, modifier = Modifier.padding(top = 16.dp))
            // The heading string is uppercased when drawn, and 1 sp of letter spacing is added to
            // it.
            25 -> Text(stringResource(R.string.discover_featured).uppercase(), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = 11.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.sp, modifier = Modifier.padding(start = 16.dp, top = 14.dp, bottom = 6.dp))
            // Draws the empty-discover state. A 48 sp emoji sits above the message, and 60 dp of
            // vertical padding pushes the block away from the list edges.
            26 -> Column(Modifier.fillMaxWidth().padding(vertical = 60.dp), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.Top) {
                Text("🌍", fontSize = 48.sp, modifier = Modifier.padding(bottom = 12.dp))
                Text(stringResource(R.string.discover_empty),
                    color = MaterialTheme.colorScheme.onBackground, fontSize = 16.sp, fontWeight = FontWeight.SemiBold)
            }
            // Emits two children in the item, an 8 dp spacer and the section header, so the gap
            // belongs to this item rather than to the previous one.
            28 -> {
                Spacer(Modifier.height(8.dp))
                GroupSectionHeader(stringResource(R.string.section_discovery))
            }
            else -> Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(modifier = Modifier.size(24.dp), color = MaterialTheme.colorScheme.primary, strokeWidth = 2.dp) }
        }
    }

}
