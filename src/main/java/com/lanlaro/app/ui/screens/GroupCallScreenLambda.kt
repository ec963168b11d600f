/*
 * Implements one Function1 that serves as three different callbacks, with the constructor used
 * fixing classId and therefore which branch of invoke runs. All three constructors fill the same
 * nine fields but put different kinds of objects into them, so invoke must cast each field back to
 * what its own constructor stored. Branch 0 forwards a GroupCallState to a coroutine on the main
 * dispatcher. Branch 1 hides the keyboard and calls StickerStoreScreenLoadPacks with the current
 * query. Branch 2 records a permission result and, on denial, shows a message, may report a
 * status, and sets the call state to ENDED.
 */
package com.lanlaro.app.ui.screens

import android.content.Context
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.SoftwareKeyboardController
import com.pandatalk.app.debug.R
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

// Shared body for three callbacks, chosen by classId:
// 0 = group call state update, 1 = keyboard search action, 2 = microphone permission result.
@Suppress("UNCHECKED_CAST")
class GroupCallScreenLambda : Lambda<Unit>, Function1<Any?, Unit> {
    /**
     * Set only by the constructors and never changed afterwards, so one instance always runs the
     * same branch.
     */
    private val classId: Int
    /**
     * Holds a Context, a SoftwareKeyboardController or an AtomicBoolean depending on the
     * constructor, so the field names fit some branches and not others.
     */
    private val context: Any?
    private val onBack: Any?
    private val scope: CoroutineScope
    /**
     * In branch 1 this slot holds the search query rather than a connection state.
     */
    private val connectionState: MutableState<*>
    private val ended: MutableState<*>
    private val roomId: MutableState<*>
    private val livekitRoom: MutableState<*>
    private val pollingJob: MutableState<*>

    constructor(
        context: Context,
        text: String?,
        coroutineScope: CoroutineScope,
        mutableState: MutableState<*>,
        mutableState2: MutableState<*>,
        mutableState3: MutableState<*>,
        mutableState4: MutableState<*>,
        mutableState5: MutableState<*>
    ) : super(1) {
        // Used by the else branch: text goes into onBack and is later only checked for null to
        // pick the reported status.
        classId = 2
        this.context = context
        onBack = text
        scope = coroutineScope
        connectionState = mutableState
        ended = mutableState2
        roomId = mutableState3
        livekitRoom = mutableState4
        pollingJob = mutableState5
    }

    constructor(
        keyboardController: SoftwareKeyboardController?,
        query: MutableState<*>,
        coroutineScope: CoroutineScope,
        mutableState: MutableState<*>,
        mutableState2: MutableState<*>,
        mutableIntState: MutableIntState,
        mutableState4: MutableState<*>,
        mutableState5: MutableState<*>
    ) : super(1) {
        // The MutableIntState goes into onBack and the query into connectionState; invoke casts
        // both back the same way.
        classId = 1
        context = keyboardController
        connectionState = query
        scope = coroutineScope
        ended = mutableState
        roomId = mutableState2
        onBack = mutableIntState
        livekitRoom = mutableState4
        pollingJob = mutableState5
    }

    constructor(
        tracked: AtomicBoolean,
        composeScope: CoroutineScope,
        onBack: () -> Unit,
        mutableState: MutableState<*>,
        mutableState2: MutableState<*>,
        mutableState3: MutableState<*>,
        mutableState4: MutableState<*>,
        mutableState5: MutableState<*>
    ) : super(1) {
        // Used by branch 0: onBack keeps the real callback that the launched coroutine receives.
        classId = 0
        context = tracked
        scope = composeScope
        this.onBack = onBack
        connectionState = mutableState
        ended = mutableState2
        roomId = mutableState3
        livekitRoom = mutableState4
        pollingJob = mutableState5
    }

    override fun invoke(p0: Any?) {
        when (classId) {
            0 -> {
                val groupCallState = p0 as GroupCallState
                val tracked = context as AtomicBoolean
                // When the flag is false the update is dropped and nothing is launched.
                if (tracked.get()) {
                    scope.launch(
                        Dispatchers.Main,
                        block = GroupCallScreenLambdaCoroutine(
                            tracked,
                            groupCallState,
                            scope,
                            onBack as Function0<Unit>,
                            connectionState,
                            ended,
                            roomId,
                            livekitRoom,
                            pollingJob
                        )
                    )
                }
            }
            1 -> {
                (context as SoftwareKeyboardController?)?.hide()
                // Reads the query at invocation time; a non-String value in that state would throw
                // ClassCastException here.
                StickerStoreScreenLoadPacks(
                    scope,
                    ended,
                    roomId,
                    onBack as MutableIntState,
                    livekitRoom,
                    pollingJob,
                    connectionState.value as String
                )
            }
            else -> {
                // The result is stored whether it is true or false, so a grant only updates this
                // state and nothing else.
                val p0Result: Boolean = p0 as Boolean
                (connectionState as MutableState<Any?>).value = p0Result
                if (!p0Result) {
                    val s: String = (context as Context).getString(R.string.voice_call_mic_denied)
                    (ended as MutableState<Any?>).value = s
                    // A status is reported only when a room id is present; with null the network
                    // call is skipped.
                    val value = roomId.value as String?
                    if (value != null) {
                        // For example, a non-null text gives "declined" and a null text gives
                        // "error".
                        val status = if (onBack as String? != null) "declined" else "error"
                        scope.launch(
                            Dispatchers.IO,
                            block = reportCallStatusTask(value, status)
                        )
                    }
                    // Runs before the state becomes ENDED, so it sees livekitRoom while the call
                    // is still not marked ended.
                    VoiceCallScreenLambda24(livekitRoom)
                    (pollingJob as MutableState<Any?>).value = CallState.ENDED
                }
            }
        }
    }
}
