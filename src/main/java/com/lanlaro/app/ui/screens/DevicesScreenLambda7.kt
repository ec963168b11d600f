/*
 * Serves many button slots across several screens from one two-argument composable lambda, where
 * classId picks the branch in invoke. Every branch except 4 takes the same path. skipIfUnchanged
 * may end the call early, rememberOnClick returns a cached or new click handler inside its own
 * replaceable group, and then a TextButton or Button is emitted with a fixed content lambda. New
 * handlers come from one of two builders, and both close over the same two captures with a numeric
 * tag. Branch 4 remembers nothing: it passes onTerminateAll straight through and reads
 * showTerminateAllDialog during composition.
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
import androidx.compose.ui.graphics.Color
import kotlin.jvm.internal.Lambda

class `DevicesScreenKt$DevicesScreen$7`(
    @JvmField val showTerminateAllDialog: MutableState<*>,
    @JvmField val onTerminateAll: Function0<*>,
    @JvmField val classId: Int
) : Lambda<Unit>(2), Function2<Composer?, Int, Unit> {

    /**
     * Takes the two captures in the opposite order and forwards them to the primary constructor,
     * so callers may pass either order.
     */
    constructor(onTerminateAll: Function0<*>, showTerminateAllDialog: MutableState<*>, classId: Int) :
        this(showTerminateAllDialog, onTerminateAll, classId)

    /**
     * Values 0 through 15 have explicit branches, and any other classId draws the welcome-style
     * filled button.
     */
    override fun invoke(composer: Composer?, changed: Int) {
        when (classId) {
            0 -> TextButtonAt(composer, changed, 1708635505, true,
                `ComposableSingletons$DevicesScreenKt`.lambda_6) { outlinedOnClick(23, it) }
            1 -> TextButtonAt(composer, changed, -749725804, false,
                `ComposableSingletons$ChannelInfoScreenKt`.lambda_16) { outlinedOnClick(2, it) }
            2 -> TextButtonAt(composer, changed, -749722416, false,
                `ComposableSingletons$ChannelInfoScreenKt`.lambda_23) { outlinedOnClick(3, it) }
            3 -> TextButtonAt(composer, changed, -749727220, false,
                `ComposableSingletons$ChannelInfoScreenKt`.lambda_13) { outlinedOnClick(5, it) }
            // Opens no group and calls no builder, so onTerminateAll itself is the click action.
            4 -> {
                if (skipIfUnchanged(composer, changed)) return
                // The third argument is the negation of the dialog flag, while the other call
                // sites pass a fixed false or true there; the cast throws if the state holds
                // anything but a Boolean.
                ArraySetKt.TextButton(
                    onTerminateAll, null, !(showTerminateAllDialog.value as Boolean), null, null, null, null, null,
                    null, `ComposableSingletons$EncryptionScreenKt`.lambda_3, composer, 805306368, 506
                )
            }
            5 -> TextButtonAt(composer, changed, 1593159750, false,
                `ComposableSingletons$GroupInfoScreenKt`.lambda_53) { outlinedOnClick(25, it) }
            6 -> TextButtonAt(composer, changed, 1593161145, false,
                `ComposableSingletons$GroupInfoScreenKt`.lambda_55) { outlinedOnClick(26, it) }
            7 -> TextButtonAt(composer, changed, 1593152864, false,
                `ComposableSingletons$GroupInfoScreenKt`.lambda_41) { outlinedOnClick(28, it) }
            8 -> TextButtonAt(composer, changed, -1711635056, false,
                `ComposableSingletons$MediaSendPreviewScreenKt`.lambda_1) { welcomeOnClick(5, it) }
            9 -> TextButtonAt(composer, changed, -1504673844, false,
                `ComposableSingletons$NotificationSettingsScreenKt`.lambda_4) { welcomeOnClick(7, it) }
            10 -> TextButtonAt(composer, changed, 1793792997, true,
                `ComposableSingletons$PasswordSecurityScreenKt`.lambda_4) { welcomeOnClick(8, it) }
            11 -> TextButtonAt(composer, changed, 1793809867, true,
                `ComposableSingletons$PasswordSecurityScreenKt`.lambda_16) { welcomeOnClick(10, it) }
            12 -> TextButtonAt(composer, changed, 135513507, false,
                `ComposableSingletons$ProfileEditScreenKt`.lambda_10) { welcomeOnClick(11, it) }
            13 -> TextButtonAt(composer, changed, 135507745, false,
                `ComposableSingletons$ProfileEditScreenKt`.lambda_1) { welcomeOnClick(12, it) }
            14 -> RegisterButton(composer, changed)
            15 -> TextButtonAt(composer, changed, 642307635, false,
                `ComposableSingletons$UserProfileScreenKt`.lambda_9) { welcomeOnClick(14, it) }
            else -> WelcomeButton(composer, changed)
        }
    }

    // Skips the group when the caller reports no changes and the composer allows it.
    private fun skipIfUnchanged(composer: Composer?, changed: Int): Boolean {
        // A true result means the caller must return at once without emitting anything, because
        // the composer has already jumped to the group end.
        if ((changed and 0xb) == 2) {
            val impl = composer as ComposerImpl
            if (impl.skipping) {
                impl.skipToGroupEnd()
                return true
            }
        }
        return false
    }

    // Returns the remembered click handler, creating a new one when a captured value changed.
    private fun rememberOnClick(
        impl: ComposerImpl,
        groupKey: Int,
        functionFirst: Boolean,
        createOnClick: (ComposerImpl) -> Any?
    ): Function0<*> {
        // Each call site passes its own key, so handlers remembered by different branches are kept
        // in separate groups.
        impl.startReplaceableGroup(groupKey)
        // functionFirst only swaps the order of the two checks. A given call site must keep the
        // same order on every pass, because each check reads the next slot in turn. Both checks
        // always run, since or does not short-circuit.
        val invalid = if (functionFirst) {
            impl.changedInstance(onTerminateAll) or impl.changed(showTerminateAllDialog)
        } else {
            impl.changed(showTerminateAllDialog) or impl.changedInstance(onTerminateAll)
        }
        val remembered = impl.rememberedValue()
        // createOnClick runs only when a capture changed or no value is stored yet; otherwise the
        // stored object is returned and cast.
        val onClick = (if (invalid || remembered === ScopeInvalidated.Empty) createOnClick(impl)
            else remembered) as Function0<*>
        impl.end(false)
        return onClick
    }

    private fun outlinedOnClick(id: Int, impl: ComposerImpl): Any? =
        `Scale$$ExternalSyntheticOutline0`.m(onTerminateAll, showTerminateAllDialog, id, impl)

    /**
     * The new handler is stored with updateRememberedValue, so the next pass's rememberedValue
     * returns it and the builder is not called again until a capture changes.
     */
    private fun welcomeOnClick(id: Int, impl: ComposerImpl): Any? {
        val onClick = `WelcomeScreenKt$WelcomeScreen$3$1$1`(onTerminateAll, showTerminateAllDialog, id)
        impl.updateRememberedValue(onClick)
        return onClick
    }

    /**
     * This is the shared path for all text-button branches, and only the group key, check order,
     * content lambda and handler builder differ between them.
     */
    private fun TextButtonAt(
        composer: Composer?,
        changed: Int,
        groupKey: Int,
        functionFirst: Boolean,
        content: Function3<*, *, *, *>,
        createOnClick: (ComposerImpl) -> Any?
    ) {
        if (skipIfUnchanged(composer, changed)) return
        val impl = composer as ComposerImpl
        val onClick = rememberOnClick(impl, groupKey, functionFirst, createOnClick)

        ArraySetKt.TextButton(
            onClick, null, false, null, null, null, null, null, null,
            content, impl, 805306368, 510
        )
    }

    /**
     * Like WelcomeButton, it passes true in the third slot, the primary colour and Color.Black to
     * the colour helper, and its own flag masks; only the group key, builder tag and content
     * lambda differ.
     */
    private fun RegisterButton(composer: Composer?, changed: Int) {
        if (skipIfUnchanged(composer, changed)) return
        val impl = composer as ComposerImpl
        val onClick = rememberOnClick(impl, -1166656417, false) { welcomeOnClick(13, it) }

        val contentPadding: PaddingValuesImpl = ButtonDefaults.ContentPadding
        ArraySetKt.Button(
            onClick, null, true, null,
            ButtonDefaults.buttonColors_ro_MJ88(
                (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary,
                Color.Black, 0L, 0L, impl, 12
            ),
            null, null, null, null,
            `ComposableSingletons$RegisterScreenKt`.lambda_2, impl, 805306752, 490
        )
    }

    private fun WelcomeButton(composer: Composer?, changed: Int) {
        if (skipIfUnchanged(composer, changed)) return
        val impl = composer as ComposerImpl
        val onClick = rememberOnClick(impl, 320764224, false) { welcomeOnClick(0, it) }

        val contentPadding: PaddingValuesImpl = ButtonDefaults.ContentPadding
        ArraySetKt.Button(
            onClick, null, true, null,
            ButtonDefaults.buttonColors_ro_MJ88(
                (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary,
                Color.Black, 0L, 0L, impl, 12
            ),
            null, null, null, null,
            `ComposableSingletons$WelcomeScreenKt`.lambda_3, impl, 805306752, 490
        )
    }
}
