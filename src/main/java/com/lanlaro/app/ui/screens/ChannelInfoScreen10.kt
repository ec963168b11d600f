package com.lanlaro.app.ui.screens

import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import com.lanlaro.app.data.model.ChannelDetails
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.jvm.internal.Lambda

/**
 * Dialog body text: the leave-channel confirmation for variant 0,
 * the delete confirmation for any other variant.
 */
class `ChannelInfoScreenKt$ChannelInfoScreen$10`(
    val channelDetails: ChannelDetails,
    val variant: Int
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Generic entry point: unboxes the composer and change flags. A composer that isn't a Composer
     * or flags that aren't a Number fail with ClassCastException.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        invoke(composer as Composer, (changed as Number).toInt())
        return Unit
    }

    fun invoke(composer: Composer, changed: Int) {
        val impl = composer as ComposerImpl
        // When the caller reports no change and the composer allows skipping, the text emitted
        // last time is kept and no string resource is read.
        if ((changed and 0xb) == 2 && impl.skipping) {
            impl.skipToGroupEnd()
            return
        }
        val local = ColorSchemeKt.LocalColorScheme
        // The channel name fills the format argument of either string. Every variant other than 0
        // shows the delete text in the muted onSurfaceVariant color.
        if (variant == 0) {
            val message = ResultKt.stringResource(
                R.string.confirm_leave_channel, arrayOf<Any?>(channelDetails.name), composer
            )
            TextKt.Text__4IGK_g(
                message, null, (impl.consume(local) as ColorScheme).onBackground,
                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
            )
        } else {
            val message = ResultKt.stringResource(
                R.string.confirm_delete_group_desc, arrayOf<Any?>(channelDetails.name), composer
            )
            TextKt.Text__4IGK_g(
                message, null, (impl.consume(local) as ColorScheme).onSurfaceVariant,
                0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 0, 0, 131066
            )
        }
    }
}
