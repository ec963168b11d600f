package com.lanlaro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import coil.request.Gifs
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.ChannelSubscriber
import com.lanlaro.app.ui.components.`MessageBubbleKt$ReplyQuote$1$1`
import kotlin.jvm.internal.Lambda

/** Renders one subscriber row of the channel's subscriber list. */
@Suppress("UNCHECKED_CAST")
class `ChannelInfoScreenKt$ChannelInfoScreen$6$2$invoke$$inlined$items$default$4`(
    items: ArrayList<*>,
    val onRemoveSubscriber: ((ChannelSubscriber) -> Unit)?,
    val channelDetails: ChannelDetails,
    val onSubscriberClick: (ChannelSubscriber) -> Unit,
    val removeSubscriberTarget: MutableState<ChannelSubscriber?>,
    val onPromoteSubscriber: (ChannelSubscriber) -> Unit,
    val onDemoteSubscriber: (ChannelSubscriber) -> Unit
) : Lambda<Any?>(4), Function4<Any?, Any?, Any?, Any?, Any?> {

    /**
     * The list is indexed directly by the lazy list position.
     */
    val items: List<*> = items

    override fun invoke(scope: Any?, index: Any?, composer: Any?, changed: Any?): Any? {
        val itemScope = scope as LazyItemScope
        val position = (index as Number).toInt()
        val impl = composer as ComposerImpl
        val changedFlags = (changed as Number).toInt()
        var dirty = changedFlags
        // Bits 1–2 carry the scope's change state. If the caller left them at 0 (uncertain),
        // compare here: 4 means changed, 2 means the same.
        if ((changedFlags and 6) == 0) {
            dirty = (if (impl.changed(itemScope)) 4 else 2) or changedFlags
        }
        // The same applies to the index in bits 4–6: 32 means changed, 16 means the same.
        if ((changedFlags and 0x30) == 0) {
            dirty = dirty or (if (impl.changed(position)) 32 else 16)
        }
        // The row is skipped only when neither the scope nor the index changed and the composer
        // allows skipping.
        if ((dirty and 0x93) == 146 && impl.skipping) {
            impl.skipToGroupEnd()
        } else {
            // The index comes from the lazy list, so it lies within items. An element that isn't a
            // ChannelSubscriber throws ClassCastException.
            val subscriber = items[position] as ChannelSubscriber
            val scopeFlags = dirty and 0xe
            val details = channelDetails
            // Removal needs a handler. It never applies to the owner, or to an entry whose userId
            // equals the channel id.
            val canRemove = onRemoveSubscriber != null && subscriber.role != "owner" &&
                subscriber.userId != details.channelId
            // Only the owner may change roles, and never those of another owner.
            val canChangeRole = details.myRole == "owner" && subscriber.role != "owner"
            val empty = ScopeInvalidated.Empty

            // Each action is cached keyed on its handler and the subscriber, so a row keeps the
            // same lambdas until one of them changes.
            impl.startReplaceableGroup(-749730046)
            val clickInvalid = impl.changedInstance(onSubscriberClick) or impl.changed(subscriber)
            var onClick = impl.rememberedValue()
            if (clickInvalid || onClick === empty) {
                onClick = `ChannelInfoScreenKt$ChannelInfoScreen$6$2$20$1$1`(onSubscriberClick, subscriber, 0)
                impl.updateRememberedValue(onClick)
            }
            val click = onClick as Function0<Unit>
            impl.end(false)

            impl.startReplaceableGroup(-749729885)
            // This action is keyed on removeSubscriberTarget, not on onRemoveSubscriber.
            // onRemoveSubscriber only decides canRemove.
            val removeInvalid = impl.changed(removeSubscriberTarget) or impl.changed(subscriber)
            var onRemove = impl.rememberedValue()
            if (removeInvalid || onRemove === empty) {
                onRemove = `MessageBubbleKt$ReplyQuote$1$1`(subscriber, 9, removeSubscriberTarget)
                impl.updateRememberedValue(onRemove)
            }
            val remove = onRemove as Function0<Unit>
            impl.end(false)

            impl.startReplaceableGroup(-749729732)
            val promoteInvalid = impl.changedInstance(onPromoteSubscriber) or impl.changed(subscriber)
            var onPromote = impl.rememberedValue()
            if (promoteInvalid || onPromote === empty) {
                onPromote = `ChannelInfoScreenKt$ChannelInfoScreen$6$2$20$1$1`(onPromoteSubscriber, subscriber, 1)
                impl.updateRememberedValue(onPromote)
            }
            val promote = onPromote as Function0<Unit>
            impl.end(false)

            impl.startReplaceableGroup(-749729569)
            val demoteInvalid = impl.changedInstance(onDemoteSubscriber) or impl.changed(subscriber)
            var onDemote = impl.rememberedValue()
            if (demoteInvalid || onDemote === empty) {
                onDemote = `ChannelInfoScreenKt$ChannelInfoScreen$6$2$20$1$1`(onDemoteSubscriber, subscriber, 2)
                impl.updateRememberedValue(onDemote)
            }
            val demote = onDemote as Function0<Unit>
            impl.end(false)

            Gifs.`_access$SubscriberRow`(
                subscriber, canRemove, canChangeRole, click, remove, promote, demote, impl,
                (scopeFlags shr 3) and 0xe, 0
            )
        }
        return Unit
    }
}
