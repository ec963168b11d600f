/*
 * Builds two pieces of Compose UI: the attach sheet's body, a column of two rows with four option
 * buttons each, and a lazy-list entry with a mute switch. Neither holds state of its own. Every
 * tap or toggle goes straight to a lambda supplied by the caller, so the caller owns the chosen
 * option and the muted flag and must recompose with new values.
 */
package com.lanlaro.app.ui.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CameraAlt
import androidx.compose.material.icons.filled.Description
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.Image
import androidx.compose.material.icons.filled.LocationOn
import androidx.compose.material.icons.filled.NotificationsOff
import androidx.compose.material.icons.filled.Payment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Videocam
import androidx.compose.material3.Switch
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.pandatalk.app.debug.R

/**
 * Grid of attachment options shown in the attach bottom sheet.
 * Each option reports its id through [onOptionSelected]; the poll option is
 * only enabled when [canSendPolls] is true.
 */
@Composable
internal fun AttachBottomSheetContent(
    onOptionSelected: (Int) -> Unit,
    canSendPolls: Boolean
) {
    // Chained padding adds up: the bottom gets 8dp from the vertical padding plus 24dp, 32dp in
    // total, while the top keeps 8dp.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 8.dp)
            .padding(bottom = 24.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // Each option sends a fixed number, 2 through 5 in this row in the order photo,
            // camera, file, location, so a caller that switches on these values must change with
            // any reordering or new option.
            AttachOptionItem(Icons.Filled.Image, stringResource(R.string.attach_photo), Color(0xFF3B82F6), { onOptionSelected(2) })
            AttachOptionItem(Icons.Filled.CameraAlt, stringResource(R.string.attach_camera), Color(0xFF06B6D4), { onOptionSelected(3) })
            AttachOptionItem(Icons.Filled.Description, stringResource(R.string.attach_file), Color(0xFFA855F7), { onOptionSelected(4) })
            AttachOptionItem(Icons.Filled.LocationOn, stringResource(R.string.attach_location), Color(0xFF22C55E), { onOptionSelected(5) })
        }
        // The Spacer sets the 12dp gap between rows, and SpaceEvenly in each row spreads its four
        // items across the width with equal gaps around them.
        Spacer(modifier = Modifier.height(12.dp))
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            // The second row continues the numbering at 6 through 9, so all eight values are
            // distinct across both rows.
            AttachOptionItem(Icons.Filled.Person, stringResource(R.string.attach_contact), Color(0xFFF97316), { onOptionSelected(6) })
            // Only this call passes a fifth argument, canSendPolls; the other seven calls omit it.
            AttachOptionItem(Icons.Filled.HowToVote, stringResource(R.string.attach_poll), Color(0xFFEAB308), { onOptionSelected(7) }, canSendPolls)
            AttachOptionItem(Icons.Filled.Payment, stringResource(R.string.attach_payment), Color(0xFFEF4444), { onOptionSelected(8) })
            AttachOptionItem(Icons.Filled.Videocam, stringResource(R.string.attach_video_note), Color(0xFFEC4899), { onOptionSelected(9) })
        }
    }
}

/**
 * Adds a mute row with a toggle to a lazy list.
 */
internal fun LazyListScope.muteActionItem(
    onMutedChange: (Boolean) -> Unit,
    muted: Boolean
) {
    // Adds one entry with no key to the list. The Switch is controlled: it shows muted and passes
    // the requested value to onMutedChange, so it flips only once the caller passes the new state
    // back.
    item {
        ChannelActionRow(
            Icons.Filled.NotificationsOff,
            stringResource(R.string.action_mute),
            trailing = { Switch(checked = muted, onCheckedChange = onMutedChange) }
        )
    }
}
