/*
 * Supplies four composable bodies behind one function type. Each secondary constructor stores
 * seven arguments in fieldA to fieldG and fixes classId. When Compose invokes the object, invoke
 * branches on classId, casts the fields back to their constructor types and draws that branch. The
 * state holders are shared with the caller: branches read them to decide what to show and write
 * them from click handlers, so the caller sees changes on its next recomposition. Only the vault
 * branch reads the invoke argument.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import android.graphics.Bitmap
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.PagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.lanlaro.app.ui.components.Avatar
import com.lanlaro.app.viewmodel.VaultUiState
import com.lanlaro.app.viewmodel.VaultViewModel
import com.pandatalk.app.debug.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

// Content lambdas for the vault, image crop, media viewer and status screens, selected by classId.
class VaultScreenContent private constructor(
    private val classId: Int,
    private val fieldA: Any?,
    private val fieldB: Any?,
    private val fieldC: Any?,
    private val fieldD: Any?,
    private val fieldE: Any?,
    private val fieldF: Any?,
    private val fieldG: Any?,
) : @Composable (Any?) -> Unit {

    /**
     * Crop-confirm button, classId 1. fieldA is the bitmap, which may be null. fieldB is the
     * confirm callback and fieldC the saving flag. fieldD to fieldG hold scale, X offset, Y offset
     * and crop size, which are read only when the button is clicked.
     */
    constructor(
        bitmap: Bitmap?,
        onConfirm: (Bitmap, FloatArray) -> Unit,
        isSaving: MutableState<Boolean>,
        scale: MutableFloatState,
        offsetX: MutableFloatState,
        offsetY: MutableFloatState,
        cropSize: MutableFloatState,
    ) : this(1, bitmap, onConfirm, isSaving, scale, offsetX, offsetY, cropSize)

    /**
     * Vault screen body, classId 0. Branch 0 of invoke casts fieldA to fieldG back in this same
     * order, so the parameter order and those casts must change together.
     */
    constructor(
        itemToDelete: MutableState<Any?>,
        showAddMenu: MutableState<Boolean>,
        addDialogType: MutableState<Any?>,
        showAddDialog: MutableState<Boolean>,
        state: MutableState<VaultUiState>,
        viewModel: VaultViewModel,
        selectedFolder: MutableState<VaultFolder>,
    ) : this(0, itemToDelete, showAddMenu, addDialogType, showAddDialog, state, viewModel, selectedFolder)

    /**
     * Media viewer top bar, classId 2. The pager's current page picks the item the bar acts on.
     * The scope runs the save and share calls, and the context is handed to every media action.
     */
    constructor(
        items: List<MediaItem>,
        pagerState: PagerState,
        onBack: () -> Unit,
        onReply: ((MediaItem) -> Unit)?,
        showMenu: MutableState<Boolean>,
        scope: CoroutineScope,
        context: Context,
    ) : this(2, items, pagerState, onBack, onReply, showMenu, scope, context)

    /**
     * My-status row, classId 3, reached through invoke's else branch. Only the size and emptiness
     * of statuses are read, so its element type is left as a star.
     */
    constructor(
        statuses: List<*>,
        viewerIndex: MutableIntState,
        viewingMine: MutableState<Boolean>,
        showAddStatus: MutableState<Boolean>,
        myName: String,
        myAvatarUrl: String,
        myUserId: String,
    ) : this(3, statuses, viewerIndex, viewingMine, showAddStatus, myName, myAvatarUrl, myUserId)

    /**
     * Runs on every recomposition. The fields are fixed for the object's life, so new values reach
     * the UI only through the State holders stored among them.
     */
    @Composable
    override fun invoke(arg: Any?) {
        // Any classId other than 0, 1 or 2 falls through to the status row. The primary
        // constructor is private, and the secondary constructors only set 0 to 3.
        when (classId) {
            0 -> {
                // The caller must pass PaddingValues here, because any other argument fails the
                // cast.
                val innerPadding = arg as PaddingValues
                val itemToDelete = fieldA as MutableState<Any?>
                val showAddMenu = fieldB as MutableState<Boolean>
                val addDialogType = fieldC as MutableState<Any?>
                val showAddDialog = fieldD as MutableState<Boolean>
                // Read only as State: this branch never writes the UI state itself and only asks
                // the view model to change it.
                val state = fieldE as State<VaultUiState>
                val viewModel = fieldF as VaultViewModel
                val selectedFolder = fieldG as MutableState<VaultFolder>
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(innerPadding),
                    contentAlignment = Alignment.TopStart
                ) {
                    // Checked top to bottom, so loading wins over error, and error wins over every
                    // PIN case. For example, isLoading true with error set still shows only the
                    // spinner. In the unlocked case, onFolder sets selectedFolder before asking
                    // the view model to load. This lets onLoadMore and retry use the new folder.
                    // onDelete only records the item in itemToDelete and deletes nothing here.
                    when {
                        state.value.isLoading -> {
                            // Loading state
                            Box(
                                modifier = Modifier.fillMaxSize(),
                                contentAlignment = Alignment.Center
                            ) {
                                CircularProgressIndicator(color = MaterialTheme.colorScheme.primary)
                            }
                        }
                        state.value.error != null -> {
                            // Error state
                            Column(
                                modifier = Modifier.fillMaxSize().padding(32.dp),
                                verticalArrangement = Arrangement.Center,
                                horizontalAlignment = Alignment.CenterHorizontally
                            ) {
                                Text(
                                    stringResource(R.string.error_loading),
                                    color = MaterialTheme.colorScheme.error, fontSize = 16.sp,
                                    textAlign = androidx.compose.ui.text.style.TextAlign.Center)
                                Spacer(modifier = Modifier.height(16.dp))
                                // selectedFolder is read when the button is clicked, not during
                                // composition, so a retry reloads whichever folder is current at
                                // that moment.
                                Button(onClick = { viewModel.retry(selectedFolder.value) },
                                    shape = RoundedCornerShape(12.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = MaterialTheme.colorScheme.primary, contentColor = MaterialTheme.colorScheme.onPrimary),
                                    contentPadding = ButtonDefaults.ContentPadding
                                ) {
                                    Text(stringResource(R.string.vault_retry))
                                }
                            }
                        }
                        // Reached only when the state is neither loading nor in error, and no PIN
                        // exists yet.
                        !state.value.hasPin && !state.value.isPinSetupMode -> {
                            // Vault not set up at all
                            VaultSetupState(onSetup = { viewModel.startSetup() })
                        }
                        !state.value.hasPin && state.value.isPinSetupMode -> {
                            // PIN setup
                            VaultPinSetup(
                                error = state.value.actionError,
                                onSubmit = { viewModel.submitPin(it) },
                                onCancel = { viewModel.cancelSetup() }
                            )
                        }
                        // Reached only once hasPin is true, because both no-PIN cases are caught
                        // above. isUnlocked then picks the PIN prompt or the content.
                        !state.value.isUnlocked -> {
                            // Locked - show PIN unlock
                            VaultLockedState(
                                error = state.value.actionError,
                                onUnlock = { viewModel.unlock(it) }
                            )
                        }
                        else -> {
                            // Unlocked - show vault content
                            VaultUnlockedContent(
                                items = state.value.items,
                                total = state.value.total,
                                storageUsed = state.value.storageUsed,
                                selectedFolder = selectedFolder.value,
                                hasMore = state.value.hasMore,
                                onFolder = {
                                    selectedFolder.value = it
                                    viewModel.selectFolder(it)
                                },
                                onDelete = remember(itemToDelete) { { itemToDelete.value = it } },
                                onLoadMore = { viewModel.loadMore(selectedFolder.value) },
                                error = state.value.actionError,
                            )
                        }
                    }

                    // Add menu shown while the FAB is expanded
                    if (showAddMenu.value) {
                        // Choosing a type closes the menu, records the type and raises
                        // showAddDialog, but no dialog is drawn in this branch. The remember keys
                        // are the state holders themselves, so the lambdas are rebuilt only if
                        // different holder objects arrive.
                        VaultAddMenu(
                            onDismiss = remember(showAddMenu) { { showAddMenu.value = false } },
                            onSelect = remember(showAddMenu, addDialogType, showAddDialog) {
                                { type ->
                                    showAddMenu.value = false
                                    addDialogType.value = type
                                    showAddDialog.value = true
                                }
                            }
                        )
                    }
                }
            }
            1 -> {
                // A null bitmap disables the confirm button and greys its tick.
                val bitmap = fieldA as Bitmap?
                val onConfirm = fieldB as (Bitmap, FloatArray) -> Unit
                val isSaving = fieldC as MutableState<Boolean>
                val scale = fieldD as MutableFloatState
                val offsetX = fieldE as MutableFloatState
                val offsetY = fieldF as MutableFloatState
                val cropSize = fieldG as MutableFloatState
                // enabled already blocks clicks when bitmap is null, and onClick repeats that
                // check. The click raises isSaving before calling onConfirm. Nothing here lowers
                // isSaving again.
                IconButton(
                    onClick = {
                        if (bitmap != null) {
                            isSaving.value = true
                            // The transform is packed in a fixed order: index 0 is scale, 1 is X
                            // offset, 2 is Y offset and 3 is crop size. For example, scale 1.5,
                            // offsets 10 and -20, and crop 300 give [1.5, 10, -20, 300].
                            onConfirm(
                                bitmap,
                                floatArrayOf(scale.floatValue, offsetX.floatValue, offsetY.floatValue, cropSize.floatValue)
                            )
                        }
                    },
                    enabled = bitmap != null
                ) {
                    Icon(
                        imageVector = Icons.Default.Check,
                        contentDescription = null,
                        tint = if (bitmap != null) Color.White else Color.Gray
                    )
                }
            }
            2 -> {
                val items = fieldA as List<MediaItem>
                val pagerState = fieldB as PagerState
                val onBack = fieldC as () -> Unit
                val onReply = fieldD as ((MediaItem) -> Unit)?
                val showMenu = fieldE as MutableState<Boolean>
                val scope = fieldF as CoroutineScope
                val context = fieldG as Context
                // getOrNull yields null instead of throwing when the list is empty or the page is
                // past the end. For example, three items with currentPage 3 give null, so the name
                // and date show blank.
                val item = items.getOrNull(pagerState.currentPage)
                val senderName = item?.senderName ?: ""
                val date = item?.date ?: ""
                // Download and share launch in the caller's scope, so the click returns at once,
                // while opening externally runs directly. Each lambda captures the item from this
                // composition and does nothing when it is null. The trailing Unit keeps the
                // lambda's type as () -> Unit instead of returning a Job.
                val onDownload = { item?.let { scope.launch { saveMediaToGallery(context, it) } }; Unit }
                val onShare = { item?.let { scope.launch { shareMedia(context, it) } }; Unit }
                val onOpenExternally = { item?.let { openMediaExternally(context, it) }; Unit }
                // A null onReply becomes a null onReplyClick for TopBar. Keying remember on item
                // means paging to another item builds a new reply lambda.
                val onReplyClick = if (onReply != null) {
                    remember(item, onReply) { { if (item != null) onReply(item) } }
                } else {
                    null
                }

                // After the two named arguments, the rest are positional, so their order must
                // follow TopBar's parameters. The menu's open flag lives in showMenu, which the
                // caller owns, and is written back through the remembered setter.
                TopBar(
                    senderName = senderName,
                    timeLabel = date,
                    onBack,
                    onDownload,
                    onShare,
                    onOpenExternally,
                    onReplyClick,
                    showMenu.value,
                    remember(showMenu) { { expanded: Boolean -> showMenu.value = expanded } }
                )
            }
            else -> {
                val statuses = fieldA as List<*>
                // viewerIndex and viewingMine are set together on tap to open the viewer.
                val viewerIndex = fieldB as MutableIntState
                val viewingMine = fieldC as MutableState<Boolean>
                val showAddStatus = fieldD as MutableState<Boolean>
                val myName = fieldE as String
                val myAvatarUrl = fieldF as String
                val myUserId = fieldG as String
                // The section label above the row uses the same string as the row's title.
                Text(
                    text = stringResource(R.string.status_my_status),
                    modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.labelMedium
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable {
                            // A non-empty list opens the viewer at the first status, index 0,
                            // marked as the user's own. An empty list raises showAddStatus
                            // instead.
                            if (statuses.isNotEmpty()) {
                                viewerIndex.intValue = 0
                                viewingMine.value = true
                            } else {
                                showAddStatus.value = true
                            }
                        }
                        .padding(16.dp, 12.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.Start
                ) {
                    Box {
                        Avatar(myName, size = 52.dp, avatarUrl = myAvatarUrl, userId = myUserId)
                        // Add badge when there is no status yet
                        if (statuses.isEmpty()) {
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomEnd)
                                    .size(20.dp)
                                    .background(MaterialTheme.colorScheme.primary, CircleShape)
                                    .border(2.dp, MaterialTheme.colorScheme.background, CircleShape),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Default.Add,
                                    contentDescription = stringResource(R.string.content_desc_add),
                                    modifier = Modifier.size(14.dp),
                                    tint = MaterialTheme.colorScheme.onPrimary
                                )
                            }
                        }
                    }
                    Spacer(modifier = Modifier.width(12.dp))
                    // weight(1f) gives the text column all the width left over, which pushes the
                    // count to the row's end.
                    Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                        Text(stringResource(R.string.status_my_status), color = MaterialTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, fontSize = 16.sp)
                        Text(
                            text = if (statuses.isNotEmpty()) stringResource(R.string.status_tap_to_view) else stringResource(R.string.status_tap_to_add),
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                    // Shows the raw count, so three statuses show "3". Nothing is shown at zero.
                    if (statuses.isNotEmpty()) {
                        Text(
                            text = "${statuses.size}",
                            fontSize = 13.sp,
                            color = MaterialTheme.colorScheme.onSurfaceVariant
                        )
                    }
                }
                // The divider is inset by 16dp on each side to line up with the row's padding. It
                // is drawn at 30% alpha of the outline colour.
                HorizontalDivider(
                    modifier = Modifier.padding(horizontal = 16.dp),
                    color = MaterialTheme.colorScheme.outline.copy(alpha = 0.3f)
                )

            }
        }
    }
}
