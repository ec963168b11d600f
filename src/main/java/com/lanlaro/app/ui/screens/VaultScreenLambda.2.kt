package com.lanlaro.app.ui.screens

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composer
import androidx.compose.runtime.ComposerImpl
import androidx.compose.ui.res.stringResource
import com.lanlaro.app.data.api.VaultItemDto
import com.pandatalk.app.debug.R
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.internal.SafeCollector
import kotlinx.coroutines.internal.ScopeCoroutine
import kotlin.jvm.internal.Lambda

class VaultScreenLambda(val kind: Int, val item: Any) : Lambda<Any>(2), Function2<Any, Any, Any> {
    override fun invoke(p1: Any, p2: Any): Any {
        when (kind) {
            0 -> {
                val composer = p1 as Composer
                val changed = (p2 as Number).toInt()
                // The body is skipped only when the change flags report no change, with no forced
                // recompose, and the composer is currently skipping. Otherwise the confirmation
                // text is emitted again.
                if ((changed and 0b0000_1011) == 0b0000_0010 && (composer as ComposerImpl).skipping) {
                    composer.skipToGroupEnd()
                } else {
                    val s = stringResource(
                        R.string.vault_delete_item_confirm, *arrayOf(
                            (this.item as VaultItemDto).name
                        )
                    )
                    androidx.compose.material3.Text(
                        text = s,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                return Unit
            }

            else -> {
                // Counts context elements shared with the collector's context and checks the flow invariant
                var result = (p1 as Number).toInt()
                val interceptor = p2 as CoroutineContext.Element
                val currentElement = (this.item as SafeCollector<*>).collectContext[interceptor.key]
                if (interceptor.key === Job) {
                    val elementJob = currentElement as Job?
                    var context = interceptor as Job?
                    while (true) {
                        if (context == null) {
                            context = null
                            break
                        }
                        // This climbs through ScopeCoroutine parents only. It stops at the
                        // collector's job or at the first job that is not a scope coroutine, so
                        // emitting from a nested scope still counts as the same coroutine.
                        if (context === elementJob || context !is ScopeCoroutine<*>) {
                            break
                        }
                        context = context.parent
                    }
                    // Any other ending job, including null, means the emission came from another
                    // coroutine.
                    if (context !== elementJob) {
                        throw IllegalStateException(
                            ("Flow invariant is violated:\n" +
                                    "\t\tEmission from another coroutine is detected.\n" +
                                    "\t\tChild of " + context + ", expected child of " + elementJob + ".\n" +
                                    "\t\tFlowCollector is not thread-safe and concurrent emissions are prohibited.\n" +
                                    "\t\tTo mitigate this restriction please use 'channelFlow' builder instead of 'flow'").toString()
                        )
                    }
                    // The Job counts toward the total only when the collect context also has one.
                    if (elementJob != null) {
                        return result + 1
                    }
                    return result
                } else if (interceptor !== currentElement) {
                    // A non-Job element that differs from the collector's gives Int.MIN_VALUE
                    // instead of a count.
                    return Int.MIN_VALUE
                } else {
                    return result + 1
                }
            }
        }
    }
}
