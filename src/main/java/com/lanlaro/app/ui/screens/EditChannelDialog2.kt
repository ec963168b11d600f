/*
 * Provides three composable bodies that work directly with a Composer and change flags: the
 * edit-channel save button, the delete-account confirm button and the delete-account dialog body.
 * A single private constructor holds shared fields whose meaning depends on the variant. Each
 * public constructor places its arguments into those fields; for example, the delete constructors
 * store the password in nameState, the code in descriptionState and needsTotp in isEditing. Every
 * branch opens and closes its groups in matching pairs. Click and change lambdas are remembered in
 * composer slots and rebuilt only when a captured input changes.
 */
package com.lanlaro.app.ui.screens

import _COROUTINE.`_BOUNDARY$$ExternalSyntheticOutline0`
import androidx.collection.ArraySetKt
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnKt
import androidx.compose.foundation.layout.OffsetKt
import androidx.compose.foundation.layout.SizeKt
import androidx.compose.foundation.shape.RoundedCornerShapeKt
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.ColorSchemeKt
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.OutlinedTextFieldKt
import androidx.compose.material3.ProgressIndicatorKt
import androidx.compose.material3.`SheetDefaultsKt$rememberSheetState$2$1`
import androidx.compose.material3.TextKt
import androidx.compose.runtime.Applier
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.ScopeInvalidated
import androidx.compose.runtime.Updater
import androidx.compose.runtime.internal.ComposableLambdaKt
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.node.ComposeUiNode
import coil.`ImageLoaders$$ExternalSyntheticOutline0`
import coil.request.Gifs
import coil.size.Dimension
import coil.util._Lifecycles
import com.lanlaro.app.ui.theme.ColorKt
import com.lanlaro.app.viewmodel.AuthViewModel
import com.pandatalk.app.debug.R
import kotlin.ResultKt
import kotlin.TuplesKt
import kotlin.jvm.internal.Lambda

/**
 * Variant 0: save button of the edit-channel dialog.
 * Variant 1: confirm button of the delete-account dialog.
 * Variant 2: body of the delete-account dialog (password, optional code, error).
 */
@Suppress("UNCHECKED_CAST")
class `ChannelInfoScreenKt$EditChannelDialog$2` private constructor(
    val variant: Int,
    val isEditing: Boolean,
    val nameState: MutableState<String>,
    val onSave: Any?,
    val descriptionState: MutableState<String>,
    val usernameState: Any?
) : Lambda<Any?>(2), Function2<Any?, Any?, Any?> {

    /**
     * Variant 0 stores the save callback in onSave and the username state in usernameState. Both
     * fields have loose types and are cast back in invoke.
     */
    constructor(
        nameState: MutableState<String>,
        descriptionState: MutableState<String>,
        usernameState: MutableState<String>,
        onSave: Function3<*, *, *, *>,
        isEditing: Boolean
    ) : this(0, isEditing, nameState, onSave, descriptionState, usernameState)

    /**
     * Variant 2 stores the DeleteAccountState in onSave and the password-change callback in
     * usernameState, the reverse of variant 1.
     */
    constructor(
        passwordState: MutableState<String>,
        onPasswordChanged: Function0<*>,
        needsTotp: Boolean,
        totpCodeState: MutableState<String>,
        deleteState: AuthViewModel.DeleteAccountState
    ) : this(2, needsTotp, passwordState, deleteState, totpCodeState, onPasswordChanged)

    /**
     * Variant 1 stores the confirm callback in onSave and the DeleteAccountState in usernameState;
     * needsTotp becomes isEditing.
     */
    constructor(
        deleteState: AuthViewModel.DeleteAccountState,
        needsTotp: Boolean,
        onConfirm: Function2<*, *, *>,
        passwordState: MutableState<String>,
        totpCodeState: MutableState<String>
    ) : this(1, needsTotp, passwordState, onConfirm, totpCodeState, deleteState)

    /**
     * Generic entry point: it unboxes the flags from a Number and forwards to the typed overload.
     * Any other composer type, or flags that are not a Number, throw a ClassCastException.
     */
    override fun invoke(composer: Any?, changed: Any?): Any? {
        invoke(composer as Composer, (changed as Number).toInt())
        return Unit
    }

    fun invoke(composer: Composer, changed: Int) {
        val empty = ScopeInvalidated.Empty
        val companion = Modifier.Companion
        val impl = composer as ComposerImpl
        // When the masked flags equal 2 and the composer is skipping, skipToGroupEnd skips the
        // whole body and the earlier output stays on screen.
        if ((changed and 0xb) == 2 && impl.skipping) {
            impl.skipToGroupEnd()
            return
        }
        when (variant) {
            0 -> {
                // While isEditing is true, a 24 dp spinner in the theme's primary color takes the
                // place of the save button.
                if (isEditing) {
                    // Each branch uses its own group key, so switching between spinner and button
                    // replaces the content instead of reusing the other branch's slots.
                    impl.startReplaceableGroup(1331220249)
                    ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                        SizeKt.size_3ABfNKs(companion, 24f),
                        (impl.consume(ColorSchemeKt.LocalColorScheme) as ColorScheme).primary, 2f, 0L, 0, impl, 390, 24
                    )
                    impl.end(false)
                } else {
                    impl.startReplaceableGroup(1331220486)
                    // This inner group wraps only the remembered click handler and is closed by
                    // the end(false) right after the cast.
                    impl.startReplaceableGroup(-749707359)
                    val save = onSave as Function3<*, *, *, *>
                    val usernameValue = usernameState as MutableState<String>
                    // The stored handler is rebuilt if any captured input changed. changedInstance
                    // compares the callback by identity.
                    val invalid = impl.changed(nameState) or impl.changedInstance(save) or
                        impl.changed(descriptionState) or impl.changed(usernameValue)
                    var onClick = impl.rememberedValue()
                    // A handler is built when an input changed or the slot still holds the empty
                    // marker. It is then stored for later compositions.
                    if (invalid || onClick === empty) {
                        onClick = `HelpScreenKt$HelpScreen$2$1$3$1`(save, nameState, descriptionState, usernameValue, 19)
                        impl.updateRememberedValue(onClick)
                    }
                    val click = onClick as Function0<Unit>
                    impl.end(false)
                    // The button is disabled while the name is blank or only whitespace.
                    // Description and username do not affect whether it is enabled.
                    ArraySetKt.TextButton(
                        click, null, !nameState.value.isBlank(), null, null, null, null, null, null,
                        ComposableLambdaKt.composableLambda(impl, 178361254, `NewChatScreenKt$NewChatScreen$8$1$1`(nameState, 8)),
                        impl, 805306368, 506
                    )
                    impl.end(false)
                }
            }
            1 -> {
                val password = nameState
                val totpCode = descriptionState
                // While the delete state is loading, a red 24 dp spinner takes the place of the
                // confirm button.
                if ((usernameState as AuthViewModel.DeleteAccountState).isLoading) {
                    impl.startReplaceableGroup(1563876079)
                    ProgressIndicatorKt.CircularProgressIndicator_LxG7B9w(
                        SizeKt.size_3ABfNKs(companion, 24f), ColorKt.ErrorRed, 2f, 0L, 0, impl, 390, 24
                    )
                    impl.end(false)
                } else {
                    impl.startReplaceableGroup(1563876315)
                    // A password is required, plus a six-digit code when two-factor is on
                    val canConfirm = !(password.value.isBlank() || isEditing && totpCode.value.length != 6)
                    impl.startReplaceableGroup(1085263327)
                    val confirm = onSave as Function2<*, *, *>
                    // canConfirm is also a key, so the handler that captures it is rebuilt
                    // whenever the enabled state flips.
                    var invalid = impl.changed(canConfirm)
                    invalid = impl.changedInstance(confirm) or invalid
                    invalid = impl.changed(password) or invalid
                    invalid = impl.changed(isEditing) or invalid or impl.changed(totpCode)
                    var onClick = impl.rememberedValue()
                    if (invalid || onClick === empty) {
                        // The handler gets canConfirm, the confirm callback, isEditing and both
                        // text states, in that order.
                        onClick = `SheetDefaultsKt$rememberSheetState$2$1`(canConfirm, confirm, isEditing, nameState, descriptionState)
                        impl.updateRememberedValue(onClick)
                    }
                    val click = onClick as Function0<Unit>
                    impl.end(false)
                    // The same canConfirm value decides both the enabled flag and the label
                    // lambda.
                    ArraySetKt.TextButton(
                        click, null, canConfirm, null, null, null, null, null, null,
                        ComposableLambdaKt.composableLambda(impl, -1598889225, `LoginScreenKt$LoginScreen$3$1$1$7`(2, canConfirm)),
                        impl, 805306368, 506
                    )
                    impl.end(false)
                }
            }
            else -> {
                val onPasswordChanged = usernameState as Function0<*>
                val deleteState = onSave as AuthViewModel.DeleteAccountState
                // From here to the final end(true), the body emits one column layout node
                // directly. It starts a reusable node, creates or reuses it, and then sets its
                // measure policy, composition locals, key hash and modifier.
                val policy = ColumnKt.columnMeasurePolicy(Arrangement.Top, Alignment.Companion.Start, composer, 0)
                val compoundKeyHash = impl.compoundKeyHash
                val localMap = impl.currentCompositionLocalScope()
                val materialized = TuplesKt.materializeModifier(composer, companion)
                val constructor = ComposeUiNode.Companion.Constructor
                if (impl.applier !is Applier<*>) {
                    Dimension.invalidApplier()
                    throw NullPointerException()
                }
                impl.startReusableNode()
                // A new node is created while inserting; on recomposition, the existing node is
                // reused.
                if (impl.inserting) {
                    impl.createNode(constructor)
                } else {
                    impl.useNode()
                }
                Updater.set_impl(composer, policy, ComposeUiNode.Companion.SetMeasurePolicy)
                Updater.set_impl(composer, localMap, ComposeUiNode.Companion.SetResolvedCompositionLocals)
                val setCompositeKeyHash = ComposeUiNode.Companion.SetCompositeKeyHash
                // The key hash is written only on insertion, or when the remembered value differs
                // from the current hash.
                if (impl.inserting || impl.rememberedValue() != compoundKeyHash) {
                    `_BOUNDARY$$ExternalSyntheticOutline0`.m(compoundKeyHash, impl, compoundKeyHash, setCompositeKeyHash)
                }
                Updater.set_impl(composer, materialized, ComposeUiNode.Companion.SetModifier)

                TextKt.Text__4IGK_g(
                    ResultKt.stringResource(R.string.confirm_delete_account, composer), null,
                    CardDefaults.getColorScheme(composer).onSurfaceVariant, _Lifecycles.getSp(14), null, null,
                    null, 0L, null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058
                )
                OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 16f), composer)
                // The password value is read here, so typing recomposes this body with the new
                // text.
                val password = nameState.value
                impl.startReplaceableGroup(1085260644)
                val passwordInvalid = impl.changed(nameState) or impl.changedInstance(onPasswordChanged)
                var onPasswordChange = impl.rememberedValue()
                if (passwordInvalid || onPasswordChange === empty) {
                    // The change handler captures the outside onPasswordChanged callback and the
                    // password state. It is rebuilt if either of them changes.
                    onPasswordChange = `AccountSecurityScreenKt$AccountSecurityScreen$15$1$1$1`(onPasswordChanged, nameState, 1)
                    impl.updateRememberedValue(onPasswordChange)
                }
                val passwordChange = onPasswordChange as Function1<String, Unit>
                impl.end(false)
                Gifs.SecurityPasswordField(
                    password, passwordChange, ResultKt.stringResource(R.string.label_password, composer), false,
                    `ChatListScreenKt$ChatListScreen$selectedTab$2`.`INSTANCE$2`, composer, 27648
                )

                impl.startReplaceableGroup(-1396663462)
                // In this variant, isEditing carries needsTotp, so the code field appears only
                // when two-factor is on. The group around it stays open either way, so the error
                // block after it keeps the same slots.
                if (isEditing) {
                    OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 12f), composer)
                    val code = descriptionState.value
                    val options = KeyboardOptions(null, 3, 0, 123)
                    val modifier = SizeKt.fillMaxWidth(companion, 1f)
                    val onBackground = CardDefaults.getColorScheme(composer).onBackground
                    val onBackgroundUnfocused = CardDefaults.getColorScheme(composer).onBackground
                    val primary = CardDefaults.getColorScheme(composer).primary
                    val outline = CardDefaults.getColorScheme(composer).outline
                    val primaryFocused = CardDefaults.getColorScheme(composer).primary
                    val colors = OutlinedTextFieldDefaults.colors_0hiis_0(
                        onBackground, onBackgroundUnfocused,
                        CardDefaults.getColorScheme(composer).secondaryContainer,
                        CardDefaults.getColorScheme(composer).secondaryContainer, primaryFocused, primary, outline,
                        0L, 0L, composer, 2147477196
                    )
                    val shape = RoundedCornerShapeKt.RoundedCornerShape_0680j_4(12f)
                    impl.startReplaceableGroup(1085261133)
                    // The code change handler depends only on the code state object, so it is
                    // rebuilt only when that object changes.
                    val codeChanged = impl.changed(descriptionState)
                    val rememberedCodeChange = impl.rememberedValue()
                    val onCodeChange = (if (codeChanged || rememberedCodeChange === empty)
                        `ImageLoaders$$ExternalSyntheticOutline0`.m(descriptionState, 3, impl)
                    else rememberedCodeChange) as Function1<String, Unit>
                    impl.end(false)
                    // The code field fills the width and uses a 12 dp rounded shape and the
                    // keyboard options set above. It shows the code state's current text.
                    OutlinedTextFieldKt.OutlinedTextField(
                        code, onCodeChange, modifier, false, false, null,
                        `ComposableSingletons$AccountSecurityScreenKt`.lambda_7, null, null, null, null, null,
                        null, false, null, options, null, true, 0, 0, null, shape, colors, composer, 1573248,
                        12779520, 0, 1933240
                    )
                }
                impl.end(false)

                impl.startReplaceableGroup(1563875629)
                // A non-null error from the delete state shows in red 13 sp text under the fields.
                // A null error shows nothing and adds no spacer.
                val error = deleteState.error
                if (error != null) {
                    OffsetKt.Spacer(SizeKt.height_3ABfNKs(companion, 8f), composer)
                    TextKt.Text__4IGK_g(
                        error, null, ColorKt.ErrorRed, _Lifecycles.getSp(13), null, null, null, 0L,
                        null, null, 0L, 0, false, 0, 0, null, null, composer, 3072, 0, 131058
                    )
                }
                impl.end(false)
                // end(true) closes the node group that startReusableNode opened, after all of the
                // column's children have been emitted.
                impl.end(true)
            }
        }
    }
}
