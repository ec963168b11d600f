package com.lanlaro.app.ui.screens

import androidx.collection.ArraySetKt
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import kotlin.jvm.internal.Lambda

/**
 * One class serves three confirm buttons, chosen by classId. Value 0 gives a filled Button in the
 * theme error color. Value 1 and any other value give TextButtons with different labels.
 */
class FolderDeleteButton : Lambda<Unit>, (Composer, Int) -> Unit {
    val classId: Int
    val showDeleteFolderConfirm: MutableState<Boolean>
    val onDeleteFolder: (String) -> Unit
    val deleteFolderId: String

    constructor(
        showDeleteFolderConfirm: MutableState<Boolean>,
        onDeleteFolder: (String) -> Unit,
        deleteFolderId: String
    ) : super(2) {
        // The three-argument constructor always selects the last branch.
        this.classId = 2
        this.showDeleteFolderConfirm = showDeleteFolderConfirm
        this.onDeleteFolder = onDeleteFolder
        this.deleteFolderId = deleteFolderId
    }

    constructor(
        onDeleteFolder: (String) -> Unit,
        deleteFolderId: String,
        showDeleteFolderConfirm: MutableState<Boolean>,
        classId: Int
    ) : super(2) {
        this.classId = classId
        this.onDeleteFolder = onDeleteFolder
        this.deleteFolderId = deleteFolderId
        this.showDeleteFolderConfirm = showDeleteFolderConfirm
    }

    @Suppress("UNCHECKED_CAST")
    override fun invoke(composer: Composer, changed: Int) {
        // The folder id is fixed at construction, so confirming another folder needs a new
        // instance.
        val empty = ScopeInvalidated.Empty
        val folderId = deleteFolderId
        val onDelete = onDeleteFolder
        val confirmState = showDeleteFolderConfirm
        when (classId) {
            0 -> {
                val impl = composer as ComposerImpl
                if ((changed and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                    return
                }
                impl.startReplaceableGroup(2006263558)
                // The callback is rebuilt when the delete function instance, the id or the state
                // holder changes. Otherwise a remembered callback could delete the previous id.
                val keysChanged = impl.changedInstance(onDelete) or impl.changed(folderId) or impl.changed(confirmState)
                var onConfirm = impl.rememberedValue()
                if (keysChanged || onConfirm === empty) {
                    // The delete runs before the confirm closes. If onDelete throws, the flag
                    // stays true and the confirm remains open.
                    onConfirm = {
                        onDelete(folderId)
                        confirmState.value = false
                    }
                    impl.updateRememberedValue(onConfirm)
                }
                val confirm = onConfirm as () -> Unit
                impl.end(false)
                ArraySetKt.Button(confirm, null, false, null,
                    ButtonDefaults.buttonColors_ro_MJ88((impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).error,
                        0L, 0L, 0L, impl, 14), null, null, null, null,
                    `ComposableSingletons$ChatListScreenKt`.lambda_36, impl, 805306368, 494)
            }
            1 -> {
                val impl = composer as ComposerImpl
                if ((changed and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                    return
                }
                impl.startReplaceableGroup(-1517889611)
                val keysChanged = impl.changedInstance(onDelete) or impl.changed(folderId) or impl.changed(confirmState)
                var onConfirm = impl.rememberedValue()
                if (keysChanged || onConfirm === empty) {
                    onConfirm = {
                        onDelete(folderId)
                        confirmState.value = false
                    }
                    impl.updateRememberedValue(onConfirm)
                }
                val confirm = onConfirm as () -> Unit
                impl.end(false)
                ArraySetKt.TextButton(confirm, null, false, null, null, null, null, null, null,
                    `ComposableSingletons$CallLinksScreenKt`.lambda_4, impl, 805306368, 510)
            }
            else -> {
                val impl = composer as ComposerImpl
                if ((changed and 0xb) == 2 && impl.skipping) {
                    impl.skipToGroupEnd()
                    return
                }
                impl.startReplaceableGroup(51778773)
                val keysChanged = impl.changed(confirmState) or impl.changedInstance(onDelete) or impl.changed(folderId)
                var onConfirm = impl.rememberedValue()
                if (keysChanged || onConfirm === empty) {
                    // The flag is cleared before deleting, so the confirm closes even if onDelete
                    // throws.
                    onConfirm = {
                        confirmState.value = false
                        onDelete(folderId)
                    }
                    impl.updateRememberedValue(onConfirm)
                }
                val confirm = onConfirm as () -> Unit
                impl.end(false)
                ArraySetKt.TextButton(confirm, null, false, null, null, null, null, null, null,
                    `ComposableSingletons$TopicsListScreenKt`.lambda_8, impl, 805306368, 510)
            }
        }
    }
}
