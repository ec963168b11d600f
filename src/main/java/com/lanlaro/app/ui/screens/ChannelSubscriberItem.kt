/*
 * Builds one row of the subscriber list from a position in the stored list. It works out which
 * actions the row allows and gives SubscriberRow remembered callbacks bound to that subscriber.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.lanlaro.app.data.api.ApiClient
import com.lanlaro.app.data.model.ChannelDetails
import com.lanlaro.app.data.model.ChannelSubscriber
import com.lanlaro.app.ui.components.ReplyQuoteLambda

/** Renders one subscriber row of the channel's subscriber list. */
class ChannelSubscriberItem(
    items: List<*>,
    val onRemoveSubscriber: ((ChannelSubscriber) -> Unit)?,
    val channelDetails: ChannelDetails,
    val onSubscriberClick: (ChannelSubscriber) -> Unit,
    val removeSubscriberTarget: MutableState<ChannelSubscriber?>,
    val onPromoteSubscriber: (ChannelSubscriber) -> Unit,
    val onDemoteSubscriber: (ChannelSubscriber) -> Unit
) {

    val items: List<*> = items

    @Composable
    operator fun invoke(itemScope: LazyItemScope, position: Int) {
        // The element is cast without a check, so the position must be inside the list and the
        // element there must be a ChannelSubscriber.
        val subscriber = items[position] as ChannelSubscriber
        val details = channelDetails
        // Removal needs a handler. It never applies to the owner, or to the signed-in user's own
        // entry.
        val canRemove = onRemoveSubscriber != null && subscriber.role != "owner" &&
            subscriber.userId != ApiClient.userId
        // Only the channel owner may change roles, and never another owner's. For example, an
        // admin viewing a member's row gets no role controls.
        val canChangeRole = details.myRole == "owner" && subscriber.role != "owner"

        val click = remember(onSubscriberClick, subscriber) { { onSubscriberClick(subscriber) } }

        // Removal does not call onRemoveSubscriber here. Instead, it passes the subscriber and
        // removeSubscriberTarget to ReplyQuoteLambda with the value 9.
        val remove = remember(removeSubscriberTarget, subscriber) { { ReplyQuoteLambda(subscriber, 9, removeSubscriberTarget).invokeAction() } }

        val promote = remember(onPromoteSubscriber, subscriber) { { onPromoteSubscriber(subscriber) } }

        val demote = remember(onDemoteSubscriber, subscriber) { { onDemoteSubscriber(subscriber) } }

        SubscriberRow(
            subscriber, canRemove, canChangeRole, click, remove, promote, demote
        )
    }
}
