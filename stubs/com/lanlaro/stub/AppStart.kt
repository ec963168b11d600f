// The README's start command: runs MainActivity under Robolectric (the host) against the server stand-in
// started in-process, and prints the texts that the first screen shows. Run it with -Dtest=AppStart.
package com.lanlaro.stub

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import com.lanlaro.app.MainActivity
import com.lanlaro.app.connectNetwork
import com.lanlaro.app.data.api.ServerConfig
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppStart {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        ServerConfig.setApiUrl(StubServer.sharedUrl)
        connectNetwork()
        rule.waitForIdle()
        println("== ${rule.activity.title} is running against the server stand-in at ${StubServer.sharedUrl}; the screen shows:")
        print(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
    }

    private fun print(node: SemanticsNode) {
        val texts = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text?.takeIf { it.isNotEmpty() })
        texts.forEach { println("  $it") }
        node.children.forEach(::print)
    }
}
