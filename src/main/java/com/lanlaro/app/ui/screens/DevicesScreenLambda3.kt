/*
 * Builds the two button slots of a session-terminate flow as one two-argument composable lambda,
 * and classId picks which one is drawn: 0 draws a text button, and any other value draws a filled
 * button. Both paths run the same way. They may skip early. Then, inside a replaceable group, they
 * reuse the remembered click handler unless the captured callback or state object changed since
 * the last pass. Last, they hand that handler and a fixed content lambda to the button.
 * onTerminateSession and sessionToTerminate are only read here and passed on, never written.
 */
package com.lanlaro.app.ui.screens

import androidx.collection.ArraySetKt
import androidx.compose.animation.`Scale$$ExternalSyntheticOutline0`
import androidx.compose.foundation.layout.PaddingValuesImpl
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import kotlin.jvm.internal.Lambda

class `DevicesScreenKt$DevicesScreen$3`(
    @JvmField val onTerminateSession: Function1<*, *>,
    @JvmField val sessionToTerminate: MutableState<*>,
    @JvmField val classId: Int
) : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {

    /**
     * Runs as the composable body, where changed carries the caller's change bits for this call.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        // Only 0 selects the text button, so every other classId, negative ones included, falls
        // through to the filled button.
        when (classId) {
            0 -> TerminateTextButton(composer, changed)
            else -> TerminateButton(composer, changed)
        }
    }

    private fun TerminateTextButton(composer: Composer?, changed: Int) {
        // Skip when the caller reports no changes and the composer allows it.
        if ((changed and 0xb) == 2) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        val impl = composer as ComposerImpl
        // The group opened here must be closed by end(false) before the button is emitted, so the
        // remembered-value read stays balanced within its own group.
        impl.startReplaceableGroup(1708634589)
        // The non-short-circuit or makes both checks run on every pass, so the composer always
        // sees the same sequence of slot reads.
        val invalid = impl.changedInstance(onTerminateSession) or impl.changed(sessionToTerminate)
        val remembered = impl.rememberedValue()
        // A new handler is built with tag 8 when either capture changed or nothing is stored yet
        // (the Empty sentinel); otherwise the stored handler is reused. So the first pass builds
        // one, and a later pass with the same two objects reuses it.
        val onClick = (if (invalid || remembered === ScopeInvalidated.Empty)
            `Scale$$ExternalSyntheticOutline0`.m(onTerminateSession, sessionToTerminate, 8, impl)
        else remembered) as Function0<*>
        impl.end(false)

        ArraySetKt.TextButton(
            onClick, null, false, null, null, null, null, null, null,
            `ComposableSingletons$DevicesScreenKt`.lambda_3, impl, 805306368, 510
        )
    }

    private fun TerminateButton(composer: Composer?, changed: Int) {
        // Skip when the caller reports no changes and the composer allows it.
        if ((changed and 0xb) == 2) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return
            }
        }
        val impl = composer as ComposerImpl
        // This is a different group key from the text-button path, so each path keeps its own
        // remembered handler.
        impl.startReplaceableGroup(-12049432)
        val invalid = impl.changedInstance(onTerminateSession) or impl.changed(sessionToTerminate)
        val remembered = impl.rememberedValue()
        val onClick = (if (invalid || remembered === ScopeInvalidated.Empty)
            `Scale$$ExternalSyntheticOutline0`.m(onTerminateSession, sessionToTerminate, 18, impl)
        else remembered) as Function0<*>
        impl.end(false)

        val contentPadding: PaddingValuesImpl = ButtonDefaults.ContentPadding
        // The first colour argument is the primary colour of the ColorScheme read from
        // LocalColorScheme, so the button follows the current theme; its handler is built with tag
        // 18.
        ArraySetKt.Button(
            onClick, null, false, null,
            ButtonDefaults.buttonColors_ro_MJ88(
                (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary,
                0L, 0L, 0L, impl, 14
            ),
            null, null, null, null,
            `ComposableSingletons$PrivacySettingsScreenKt`.lambda_2, impl, 805306368, 494
        )
    }
}
