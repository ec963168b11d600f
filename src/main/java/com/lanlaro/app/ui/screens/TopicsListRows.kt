package com.lanlaro.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import com.lanlaro.app.data.model.Topic
import com.lanlaro.app.viewmodel.TopicsState

/**
 * The rows of the topics list, one TopicsListItem per topic of sortedTopics (already filtered by
 * searchQuery and sorted by the caller).
 */
internal fun LazyListScope.topicListContent(
    sortedTopics: List<Topic>,
    searchQuery: MutableState<String>,
    topicsState: TopicsState,
    selectedTopicId: String?,
    onSelectTopic: (Topic) -> Unit,
    onNavigateToChat: (String) -> Unit,
    mutedTopicIds: Set<String>,
    isAdmin: Boolean,
    contextMenuTopicId: MutableState<String?>,
    onPinTopic: (String, Boolean) -> Unit,
    onCloseTopic: (String, Boolean) -> Unit,
    onMuteTopic: ((String, Boolean) -> Unit)?,
    muteTopicId: MutableState<String?>,
    onHideTopic: ((String, Boolean) -> Unit)?,
    deleteConfirmTopicId: MutableState<String?>,
) {
    itemsIndexed(sortedTopics, key = { _, topic -> topic.id }) { index, _ ->
        TopicsListItem(
            items = sortedTopics,
            index = index,
            selectedTopicId = selectedTopicId,
            mutedTopicIds = mutedTopicIds,
            isAdmin = isAdmin,
            onSelectTopic = onSelectTopic,
            onNavigateToChat = onNavigateToChat,
            contextMenuTopicId = contextMenuTopicId,
            onPinTopic = onPinTopic,
            onCloseTopic = onCloseTopic,
            onMuteTopic = onMuteTopic,
            onHideTopic = onHideTopic,
            deleteConfirmTopicId = deleteConfirmTopicId,
            muteTopicId = muteTopicId,
        )
    }
}
