/*
 * Draws four rounded placeholder blocks whose shared alpha pulses while the real Data & Storage
 * content loads.
 */
package com.lanlaro.app.ui.components

import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

/** Pulsing placeholder of the Data & Storage sections while the stats load. */
@Composable
fun DataStorageSkeleton() {
    // Alpha goes from 0.3 to 0.7 over 800 ms and back again, a 1600 ms cycle that repeats for as
    // long as the skeleton stays composed.
    val alpha by rememberInfiniteTransition(label = "skeleton").animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(tween(800), RepeatMode.Reverse),
        label = "alpha",
    )
    // Heights are 140, 160, 110 and 70 dp, plus three 16 dp gaps, for a total of 528 dp inside the
    // 16 dp padding.
    Column(Modifier.fillMaxSize().padding(16.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // One block per section: usage, auto-download, limits, proxy.
        listOf(140.dp, 160.dp, 110.dp, 70.dp).forEach { h ->
            Box(
                Modifier.fillMaxWidth().height(h).clip(RoundedCornerShape(12.dp))
                    .background(MaterialTheme.colorScheme.surfaceVariant.copy(alpha = alpha)),
            )
        }
    }
}
