/*
 * Robolectric UI tests of what a member or admin may do in a group, run through the team chat the
 * shared base opens and checked against the stub server's group endpoints. permit changes member
 * permissions under the stub state's lock, sometimes in the middle of a test, so the app's next
 * request meets the new rule. see scrolls the first scrollable container toward a text before
 * checking that it shows. The tests cover a hidden composer, a missing pin action, saved admin
 * rights, topic creation and muting, a refused info edit followed by a retry, and member search.
 */
package com.lanlaro.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasAnySibling
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class GroupRightsTest : ChatUiTestBase() {
    /**
     * A getter, so each use reads StubServer.shared at that moment rather than a value captured
     * when the test class is built.
     */
    private val groups get() = StubServer.shared.groups

    /** The group's member permissions, with [changes]. */
    private fun permit(team: StubState.StubChat, vararg changes: Pair<String, Boolean>) = synchronized(state) {
        // putAll overwrites only the named keys and leaves the group's other permissions as they
        // were.
        groups.permissionsOf(team).putAll(changes)
    }

    /** From the open chat to its info, by its title; [text] is waited for there. */
    private fun openInfo(text: String) {
        tapText("members")
        see(text)
    }

    /** Waits for [text], scrolled into view. */
    private fun see(text: String) = until {
        // runCatching swallows the failure when no scrollable node exists yet or the text is not
        // in it, so the until loop retries instead of failing on the first pass.
        runCatching { rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasText(text, substring = true)) }
        shown(text)
    }

    @Test
    fun aMemberWithoutTheRightToSendGetsNoComposer() {
        rule.openTeam { permit(it, "send_messages" to false) }
        waitFor("Only admins can post here")
        // The composer counts as gone once no editable node shows "Message".
        until { rule.onAllNodes(hasSetTextAction() and hasText("Message")).fetchSemanticsNodes().isEmpty() }
    }

    @Test
    fun aMemberWithoutThePinRightIsNotOfferedPin() {
        rule.openTeam()
        // The newest node reading "welcome aboard" is long-pressed; the "Copy" wait confirms that
        // its menu is open before Pin's absence is checked.
        rule.onAllNodesWithText("welcome aboard").onLast().performSemanticsAction(SemanticsActions.OnLongClick)
        waitFor("Copy")
        org.junit.Assert.assertTrue(rule.onAllNodesWithText("Pin").fetchSemanticsNodes().isEmpty())
    }

    @Test
    fun theRightsPanelShowsAnAdminsSavedRightsAndSavesThem() {
        val team = rule.openTeam("owner") { team ->
            team.members["u2"] = "admin"
            // Admin rights are keyed by the (chat id, user id) pair, and ban_users is saved as
            // false, which the panel must show as off.
            groups.adminRights[team.id to "u2"] = mapOf("ban_users" to false)
        }
        openInfo("Members · 2")
        rule.onAllNodes(hasScrollAction())[0].performScrollToNode(hasContentDescription("Bo"))
        rule.onNode(hasContentDescription("Bo")).tap()
        tapText("Admin rights")
        see("ban users")
        // The toggle is looked up in the unmerged tree so it is found as its own node beside the
        // "ban users" label.
        rule.onNode(isToggleable() and hasAnySibling(hasText("ban users")), useUnmergedTree = true).assertIsOff()
        tapText("ban users")
        tapText("Save")
        // Tapping the label flipped the switch, so the save must store true for ban_users.
        until { synchronized(state) { groups.adminRights[team.id to "u2"]?.get("ban_users") == true } }
    }

    @Test
    fun aTopicIsCreatedInItsPickedColourAndMuted() {
        val team = rule.openTeam("owner")
        rule.onNode(hasContentDescription("More")).tap()
        tapText("Topics")
        tapText("Create topic")
        // More than one editable node means the create sheet's name field is up; onLast then
        // targets it.
        until { rule.onAllNodes(hasSetTextAction()).fetchSemanticsNodes().size > 1 }
        rule.onAllNodes(hasSetTextAction()).onLast().performTextInput("Trips")
        // The third of the sheet's colours, green
        rule.onAllNodes(hasClickAction() and hasParent(hasScrollToIndexAction()))[2].tap()
        rule.onAllNodesWithText("Create").onLast().tap()
        // The topic must be stored with its name and the colour value of the swatch that was
        // tapped.
        until { synchronized(state) { groups.topics.any { it.chatId == team.id && it.name == "Trips" && it.color == "#22c55e" } } }
        // Only a topic row the user can manage defines a long click, so waiting on this matcher
        // waits for the user's role to load.
        val managed = hasText("Trips") and SemanticsMatcher.keyIsDefined(SemanticsActions.OnLongClick)
        until { rule.onAllNodes(managed).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(managed)[0].performSemanticsAction(SemanticsActions.OnLongClick)
        tapText("Mute topic")
        waitFor("Unmute")
        rule.onAllNodesWithText("Mute").onLast().tap()
        // single() also fails the test unless exactly one topic exists.
        until { synchronized(state) { groups.topics.single().mutedBy == setOf("u1") } }
    }

    @Test
    fun aFailedGroupEditShowsItsErrorAndStaysUntilSaved() {
        val team = rule.openTeam { permit(it, "change_info" to true) }
        openInfo("Members · 2")
        rule.onNode(hasContentDescription("Edit")).tap()
        until { shown("Group name") }
        // The right is withdrawn only after the edit dialog is open, so the app offers the edit
        // and the server refuses the save.
        permit(team, "change_info" to false)
        rule.onNode(hasSetTextAction() and hasText("Group name")).performTextReplacement("Trail team")
        tapText("Save")
        // The refusal's message appears while the dialog stays open, and restoring the right lets
        // the same Save go through.
        waitFor("change this chat's info")
        permit(team, "change_info" to true)
        tapText("Save")
        until { synchronized(state) { team.name == "Trail team" } }
        // The dialog closes and the chat shows behind it only after the server accepts the save.
        until { !shown("Group name") && shown("welcome aboard") }
    }

    @Test
    fun groupInfoFindsMembersByName() {
        // addAccount makes a third account, whose id joins the team as a plain member.
        rule.openTeam { team -> team.members[addAccount("cy").id] = "member" }
        openInfo("Search members")
        type("Search members", "cy")
        // Filtering by "cy" must show the matching member and drop u2's row.
        until { shown("Cy") && rule.onAllNodesWithText("Bo").fetchSemanticsNodes().isEmpty() }
    }
}
