/*
 * Shows the form for creating a group, plus the AvatarPicker that the channel form also uses.
 * Name, description, search text, avatar and the picked member ids are remembered locally. Every
 * change to the search text calls onSearchContacts, and while that text is not blank the list
 * shows searchResults instead of contacts. Create passes the name, the description, a snapshot of
 * the picked ids and false for isChannel. It is enabled only while the name is not blank and no
 * creation is running.
 */
package com.lanlaro.app.ui.screens

import android.net.Uri
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Checkbox
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.ui.components.Avatar
import com.pandatalk.app.debug.R

/** Creates a group: name, description, avatar and members (name, description, member ids, isChannel). */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NewGroupScreen(
    contacts: List<ContactInfo>,
    isLoading: Boolean,
    isCreating: Boolean,
    error: String?,
    searchResults: List<ContactInfo>,
    isSearching: Boolean,
    onSearchContacts: (String) -> Unit,
    onAvatarSelected: (Uri) -> Unit,
    onCreate: (String, String, List<String>, Boolean) -> Unit,
    onBack: () -> Unit,
) {
    val name = remember { mutableStateOf("") }
    val description = remember { mutableStateOf("") }
    val query = remember { mutableStateOf("") }
    val avatar = remember { mutableStateOf<Uri?>(null) }
    // Picked members stay picked while the search changes the list
    val selected = remember { mutableStateListOf<String>() }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { NewChatScreenLambda1(23)() },
                navigationIcon = { IconButton(onClick = onBack) { NewChatScreenLambda1(21)() } },
                actions = {
                    TextButton(onClick = { onCreate(name.value, description.value, selected.toList(), false) }, enabled = name.value.isNotBlank() && !isCreating) {
                        // selected.toList() hands onCreate a copy, so later taps do not change the
                        // list that was sent.
                        Text(stringResource(R.string.create))
                    }
                },
            )
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { padding ->
        LazyColumn(Modifier.fillMaxSize().padding(padding)) {
            item {
                Column(Modifier.padding(16.dp)) {
                    AvatarPicker(avatar, onAvatarSelected)
                    OutlinedTextField(name.value, { name.value = it }, Modifier.fillMaxWidth(), placeholder = { NewChatScreenLambda1(24)() }, singleLine = true)
                    OutlinedTextField(
                        description.value, { description.value = it }, Modifier.fillMaxWidth().padding(top = 8.dp),
                        label = { NewChatScreenLambda1(25)() }, placeholder = { NewChatScreenLambda1(26)() },
                    )
                    // The caller's error shows above the search field, directly under the form it
                    // concerns.
                    error?.let { Text(it, Modifier.padding(top = 8.dp), color = MaterialTheme.colorScheme.error) }
                    // Each keystroke reaches onSearchContacts with no delay. Clearing the text
                    // also calls it, though the list then shows contacts.
                    OutlinedTextField(
                        query.value, { query.value = it; onSearchContacts(it) }, Modifier.fillMaxWidth().padding(top = 16.dp),
                        placeholder = { NewChatScreenLambda1(22)() }, singleLine = true,
                    )
                }
            }
            // Blank means empty or whitespace only, so " " still shows contacts.
            val people = if (query.value.isBlank()) contacts else searchResults
            // A single loading row covers loading, searching and creating, and the list stays
            // visible beneath it.
            if (isLoading || isSearching || isCreating) item { LoadingMoreRow() }
            // Picks are stored by userId, so a person hidden by the current search remains in
            // selected and is still sent to onCreate.
            items(people, key = { it.userId }) { person ->
                val checked = person.userId in selected
                // Both the row tap and the checkbox use this toggle. The trailing Unit gives the
                // lambda the () -> Unit type that clickable needs, since add and remove return
                // Boolean.
                val toggle = { if (checked) selected.remove(person.userId) else selected.add(person.userId); Unit }
                Row(Modifier.fillMaxWidth().clickable(onClick = toggle).padding(horizontal = 16.dp, vertical = 8.dp), verticalAlignment = Alignment.CenterVertically) {
                    // A blank display name falls back to the username for both the avatar and the
                    // text.
                    val shown = person.displayName.ifBlank { person.username }
                    Avatar(shown, size = 40.dp, userId = person.userId, avatarUrl = person.avatarUrl)
                    Spacer(Modifier.width(12.dp))
                    Text(shown, Modifier.weight(1f))
                    // The checkbox ignores its new value and just toggles, based on the checked
                    // value read at composition.
                    Checkbox(checked = checked, onCheckedChange = { toggle() })
                }
            }
        }
    }
}

/** The picture of a new group or channel: a tap picks one from the gallery, which then shows in the circle. */
@Composable
internal fun AvatarPicker(avatar: MutableState<Uri?>, onAvatarSelected: (Uri) -> Unit) {
    // A cancelled pick returns null and changes nothing. A picked URI is stored for display and
    // reported at once.
    val picker = rememberLauncherForActivityResult(ActivityResultContracts.PickVisualMedia()) { uri ->
        if (uri != null) {
            avatar.value = uri
            onAvatarSelected(uri)
        }
    }
    // The whole row is the tap target. It opens the system photo picker limited to images.
    Row(
        Modifier.fillMaxWidth().clickable { picker.launch(PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)) }.padding(bottom = 12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Until an image is picked, the circle shows a plain Avatar labelled "+" with an empty
        // userId. Afterwards Coil loads the picked URI, clipped to a 64 dp circle.
        avatar.value?.let { AsyncImage(it, null, Modifier.size(64.dp).clip(CircleShape)) } ?: Avatar("+", size = 64.dp, userId = "")
        Spacer(Modifier.width(12.dp))
        // The label is the same before and after a pick.
        Text(stringResource(R.string.change_photo), color = MaterialTheme.colorScheme.primary)
    }
}
