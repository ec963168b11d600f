/*
 * Draws the body of a topics pane and picks one of three views: a loading spinner, an empty state,
 * or a searchable list of topics. TopicsListScreenContent receives all of its data, callbacks and
 * MutableState holders through its constructor, and it draws when called as invoke(padding). The
 * caller owns the state holders. This class writes showCreateSheet and searchQuery directly, and
 * it passes contextMenuTopicId, muteTopicId and deleteConfirmTopicId on to topicListContent, which
 * fills the LazyColumn. The caller must supply sortedTopics already prepared; this class never
 * filters or sorts topics itself.
 */
package com.lanlaro.app.ui.screens

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.data.model.Topic
import com.lanlaro.app.viewmodel.TopicsState
import com.pandatalk.app.debug.R

/**
 * Holds read-only inputs and shared MutableState holders. The nullable onMuteTopic and onHideTopic
 * are handed to topicListContent as they are, without a null check at this level.
 */
private class TopicsListScreenContent(
    private val topicsState: TopicsState,
    private val isAdmin: Boolean,
    private val showCreateSheet: MutableState<Boolean>,
    private val searchQuery: MutableState<String>,
    private val sortedTopics: List<Topic>,
    private val selectedTopicId: String?,
    private val onSelectTopic: (Topic) -> Unit,
    private val onNavigateToChat: (String) -> Unit,
    private val mutedTopicIds: Set<String>,
    private val contextMenuTopicId: MutableState<String?>,
    private val onPinTopic: (topicId: String, pinned: Boolean) -> Unit,
    private val onCloseTopic: (topicId: String, closed: Boolean) -> Unit,
    private val onMuteTopic: ((topicId: String, muted: Boolean) -> Unit)?,
    private val muteTopicId: MutableState<String?>,
    private val onHideTopic: ((topicId: String, hidden: Boolean) -> Unit)?,
    private val deleteConfirmTopicId: MutableState<String?>,
) {
    /**
     * Because the class defines the invoke operator, callers can use an instance like a composable
     * function and pass the padding from the enclosing layout.
     */
    @Composable
    operator fun invoke(
        padding: PaddingValues,
    ) {
        // The padding is applied to the outer Box, so the spinner, the empty state and the list
        // all sit inside the same insets.
        Box(modifier = Modifier.fillMaxSize().padding(padding)) {
            // The branch order matters. The loading branch wins only while there are no topics
            // yet, so a reload over existing topics keeps the list on screen.
            val topics = topicsState.topics
            when {
                // Example: if isLoading is true and there are three topics, this test fails, the
                // empty test also fails, and the list branch renders without a spinner.
                topicsState.isLoading && topics.isEmpty() -> {
                    CircularProgressIndicator(
                        modifier = Modifier.align(Alignment.Center),
                        color = AccentOrange
                    )
                }

                // This branch is reached only when the list is empty and nothing is loading. An
                // empty result here means no topics at all, not an empty search result.
                topics.isEmpty() ->
                    Column(
                        modifier = Modifier.align(Alignment.Center),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            stringResource(R.string.topics_no_topics),
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            fontSize = 15.sp
                        )
                        // Only admins get the add action. It just sets showCreateSheet to true;
                        // the caller decides what that opens.
                        if (isAdmin) {
                            Spacer(Modifier.height(12.dp))
                            TextButton(onClick = { showCreateSheet.value = true }) {
                                Icon(
                                    Icons.Filled.Add,
                                    null,
                                    tint = AccentOrange,
                                    modifier = Modifier.size(18.dp)
                                )
                                Spacer(Modifier.width(4.dp))
                                Text(
                                    stringResource(R.string.topics_add),
                                    color = AccentOrange,
                                    fontSize = 13.sp
                                )
                            }
                        }
                    }

                else ->
                    Column(modifier = Modifier.fillMaxSize()) {
                        // Search bar — only when 2+ topics
                        if (topics.size >= 2) {
                            // The field shows when the full topics list, not sortedTopics, has two
                            // or more entries. That keeps the field visible while a query narrows
                            // the results to nothing, so the user can still edit or clear it. Text
                            // is read from and written back to the caller's searchQuery state.
                            OutlinedTextField(
                                value = searchQuery.value,
                                onValueChange = { searchQuery.value = it },
                                placeholder = {
                                    Text(stringResource(R.string.topics_search_hint))
                                },
                                leadingIcon = {
                                    Icon(
                                        Icons.Filled.Search,
                                        null,
                                        tint = MaterialTheme.colorScheme.onSurfaceVariant,
                                        modifier = Modifier.size(18.dp)
                                    )
                                },
                                trailingIcon = {
                                    if (searchQuery.value.isNotBlank()) {
                                        // The clear button shows only for a query that is not
                                        // blank. A query made only of spaces stays in the field
                                        // with no clear button.
                                        IconButton(
                                            onClick = { searchQuery.value = "" },
                                            modifier = Modifier.size(28.dp)
                                        ) {
                                            Icon(
                                                Icons.Filled.Close,
                                                null,
                                                modifier = Modifier.size(16.dp)
                                            )
                                        }
                                    }
                                },
                                singleLine = true,
                                shape = RoundedCornerShape(12.dp),
                                colors = OutlinedTextFieldDefaults.colors(
                                    focusedTextColor = MaterialTheme.colorScheme.onSurface,
                                    unfocusedTextColor = MaterialTheme.colorScheme.onSurface,
                                    focusedBorderColor = AccentOrange,
                                    unfocusedBorderColor = MaterialTheme.colorScheme.outline,
                                    cursorColor = AccentOrange,
                                ),
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(horizontal = 12.dp, vertical = 8.dp)
                            )
                        }

                        // No results state
                        if (sortedTopics.isEmpty() && searchQuery.value.isNotBlank()) {
                            // The no-results message needs both an empty sortedTopics and a
                            // non-blank query. Example: 5 topics, a query of "zz" and an empty
                            // sortedTopics gives this message. If sortedTopics is empty but the
                            // query is blank, the else branch draws an empty LazyColumn instead.
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .padding(top = 48.dp),
                                contentAlignment = Alignment.Center
                            ) {
                                Text(
                                    stringResource(R.string.topics_no_results),
                                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    fontSize = 15.sp
                                )
                            }
                        } else {
                            // The rows come from topicListContent, which is called inside the
                            // LazyColumn's item scope, so rows are composed lazily.
                            LazyColumn(modifier = Modifier.fillMaxSize()) {
                                // The MutableState holders themselves are passed, not their
                                // current values, so row code can read and change the query,
                                // context menu, mute target and delete target that the caller
                                // shares.
                                topicListContent(
                                    sortedTopics = sortedTopics,
                                    searchQuery = searchQuery,
                                    topicsState = topicsState,
                                    selectedTopicId = selectedTopicId,
                                    onSelectTopic = onSelectTopic,
                                    onNavigateToChat = onNavigateToChat,
                                    mutedTopicIds = mutedTopicIds,
                                    isAdmin = isAdmin,
                                    contextMenuTopicId = contextMenuTopicId,
                                    onPinTopic = onPinTopic,
                                    onCloseTopic = onCloseTopic,
                                    onMuteTopic = onMuteTopic,
                                    muteTopicId = muteTopicId,
                                    onHideTopic = onHideTopic,
                                    deleteConfirmTopicId = deleteConfirmTopicId,
                                )
                            }
                        }
                    }
            }
        }
    }
}
