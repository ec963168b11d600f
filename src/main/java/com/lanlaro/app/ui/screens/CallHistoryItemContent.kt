package com.lanlaro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import coil.ImageLoaders
import com.lanlaro.app.data.model.CallRecord
import kotlin.Unit
import kotlin.jvm.functions.Function4
import kotlin.jvm.internal.Lambda

/**
 * Item content lambda for the call history LazyColumn items.
 */
internal class CallHistoryItemContent(
    private val items: List<CallRecord>,
    private val yesterdayLabel: String,
    private val missedColor: Long,
    private val successColor: Long,
    private val onNavigateToUser: (CallRecord) -> Unit,
    private val onStartCall: (CallRecord) -> Unit,
) : Lambda<Unit>(4), Function4<LazyItemScope, Int, Composer, Int, Unit> {
    /**
     * Remembered values come back untyped, so they are cast back to () -> Unit before being handed
     * to the row.
     */
    @Suppress("UNCHECKED_CAST")
    override fun invoke(scope: LazyItemScope, index: Int, composer: Composer, flags: Int) {
        var dirty = flags
        // When the caller passes no state for the scope, it is checked here: unchanged adds 2,
        // changed adds 4.
        if ((flags and 6) == 0) {
            dirty = (if (composer.changed(scope)) 4 else 2) or flags
        }
        // The index follows the same pattern: unchanged adds 16, changed adds 32.
        if ((flags and 0x30) == 0) {
            dirty = dirty or if (composer.changed(index)) 32 else 16
        }
        // Nothing changed: skip recomposition of this item
        if ((dirty and 0x93) == 146 && composer.skipping) {
            composer.skipToGroupEnd()
        } else {
            // The index is expected to lie within items; one past the end throws.
            val record = items[index]
            val scopeFlags = dirty and 0xe

            composer.startReplaceableGroup(-70330511)
            val navigateChanged = composer.changed(record) or composer.changedInstance(onNavigateToUser)
            // The click lambda is rebuilt only when the record or callback changes, so the row
            // gets the same instance across recompositions.
            var onRowClick = composer.rememberedValue()
            if (navigateChanged || onRowClick === Composer.Empty) {
                onRowClick = { onNavigateToUser(record) }
                composer.updateRememberedValue(onRowClick)
            }
            composer.endReplaceableGroup()

            composer.startReplaceableGroup(-70330248)
            val callChanged = composer.changed(record) or composer.changedInstance(onStartCall)
            var onCallClick = composer.rememberedValue()
            if (callChanged || onCallClick === Composer.Empty) {
                onCallClick = { onStartCall(record) }
                composer.updateRememberedValue(onCallClick)
            }
            composer.endReplaceableGroup()

            ImageLoaders.`_access$CallRow_t6yy7ic`(
                record,
                yesterdayLabel,
                missedColor,
                successColor,
                onRowClick as () -> Unit,
                onCallClick as () -> Unit,
                composer,
                ((scopeFlags shr 3) and 0xe) or 0xd80,
            )
        }
    }
}
