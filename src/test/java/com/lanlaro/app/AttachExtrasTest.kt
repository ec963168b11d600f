/*
 * Robolectric Compose tests for the extra items on a chat's attach sheet: one-off and live
 * location, contact cards, payment requests and polls. Each test opens a chat with openTeam, picks
 * an entry from the sheet behind the "File" button, and polls both the StubServer state and the
 * screen. Location fixes come from Robolectric's shadow LocationManager. The contact test installs
 * a ContentProvider for the address book and delivers the permission result by hand. Content the
 * app sent is read back with sent(), which matches on type and on the sender u1.
 */
package com.lanlaro.app

import android.Manifest
import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.provider.ContactsContract
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performTextReplacement
import com.lanlaro.stub.StubServer
import com.lanlaro.stub.StubState
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** Location, contact cards, payment requests and polls sent from the chat's attach sheet. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class AttachExtrasTest : ChatUiTestBase() {
    /**
     * A getter, so each use reads the current StubServer.shared value.
     */
    private val extras get() = StubServer.shared.extras
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the app's LocationManager, used to set fixes, enable providers and inspect the
     * app's active location requests.
     */
    private val locations get() = shadowOf(app.getSystemService(LocationManager::class.java))

    /**
     * Returns the content of the newest message of the given type sent by u1, or null if there is
     * none, read under the state lock.
     */
    private fun sent(type: String) = synchronized(state) { state.messages.lastOrNull { it.type == type && it.senderId == "u1" }?.content }

    /**
     * Waits for the chat's "welcome aboard" text before returning. setup is passed through to seed
     * the chat.
     */
    private fun openTeam(setup: (StubState.StubChat) -> Unit = {}) = rule.openTeam(ready = "welcome aboard", setup = setup)
    /**
     * Opens the sheet through the "File" button, waits for the entry and taps its last match.
     */
    private fun attach(option: String) {
        rule.onNodeWithContentDescription("File").tap()
        waitFor(option)
        rule.onAllNodesWithText(option).onLast().tap()
    }

    @Test
    fun currentLocationIsSentAndShowsAsALocationBubble() {
        // Granting both location permissions up front means the sheet never has to ask.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        // A last known GPS fix lets the sheet show a point at once. It displays five decimals, so
        // 48.8584 becomes "48.85840".
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply { latitude = 48.8584; longitude = 2.2945 })
        openTeam()
        attach("Location")
        waitFor("48.85840, 2.29450")
        rule.onNodeWithText("Send location").tap()
        // The exact string check means the content carries only lat and lng, with the values as
        // given.
        until { sent("location") == """{"lat":48.8584,"lng":2.2945}""" }
        until { !shown("Send location") && shown("48.85840, 2.29450") }
    }

    @Test
    fun withoutAFixThe8sFallbackOpensThePickerWhosePointIsSharedLiveFollowingTheDeviceUntilStopped() {
        shadowOf(app).grantPermissions(
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
        )
        // GPS is enabled but has no fix, so the sheet stays on "Getting your location".
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val team = openTeam()
        attach("Location")
        waitFor("Getting your location")
        // Moving the compose clock 8.1 seconds takes it 100 ms past the 8-second wait, so the
        // picker with its Latitude field appears.
        rule.mainClock.advanceTimeBy(8_100)
        waitFor("Latitude")
        // The picker starts at 55.7558. Replacing that with 55.7 gives the bubble "55.70000",
        // while the longitude stays at 37.6173.
        rule.onNode(hasSetTextAction() and hasText("55.7558")).performTextReplacement("55.7")
        rule.onNodeWithContentDescription("Send location").tap()
        waitFor("55.70000, 37.61730")
        rule.onNodeWithText("For 1 hour").tap()
        // extras.live is keyed by the pair of chat id and user id, so this checks that u1 is
        // sharing live in this chat.
        until { synchronized(state) { (team.id to "u1") in extras.live } && shown("Stop sharing") }
        // The share follows the device: its next fix moves the message and the bubble, until the share stops
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply { latitude = 55.75; longitude = 37.62 })
        // The prefix check with its trailing comma requires the new point followed by more fields,
        // so the live message is rewritten rather than sent again.
        until { sent("location")!!.startsWith("""{"lat":55.75,"lng":37.62,""") && shown("55.75000, 37.62000") }
        rule.onNodeWithText("Stop sharing").tap()
        // Stopping must clear the server's live entry, remove the button, and remove every GPS
        // request the app registered.
        until { synchronized(state) { extras.live.isEmpty() } && !shown("Stop sharing") && locations.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty() }
        // The last location content must not hold an empty live_until value.
        assertEquals(false, sent("location")!!.contains("\"live_until\":\"\""))
    }

    /** The device's address book: one entry, whose email belongs to Bo's account. */
    class AddressBook : ContentProvider() {
        /**
         * Only query returns data. The other overrides return null or 0.
         */
        override fun onCreate() = true
        /**
         * Whatever the uri, projection or selection, this returns a single email row. Its mixed
         * case is compared against a lowercase server address, so the match has to ignore case.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?) =
            MatrixCursor(arrayOf(ContactsContract.CommonDataKinds.Email.ADDRESS)).apply { addRow(arrayOf("Bo@Example.com")) }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    @Test
    fun contactPickerMergesDeviceAndServerContactsAndSendsACard() {
        // Registering under ContactsContract.AUTHORITY sends the app's contact queries to
        // AddressBook.
        Robolectric.setupContentProvider(AddressBook::class.java, ContactsContract.AUTHORITY)
        openTeam {
            // u2's lowercase email matches the address book row. u3 is listed as a server-side
            // contact of u1.
            state.accounts["u2"]!!.email = "bo@example.com"
            state.accounts["u3"] = StubState.Account("u3", "cy", "Cy", state.hash("password1"))
            state.contacts["u1"] = linkedSetOf("u3")
        }
        attach("Contact")
        // The picker asks for the address book; until the grant only the server's contact Cy is listed
        until { shadowOf(rule.activity).lastRequestedPermission != null && shown("@cy") && shown("Contacts permission denied") }
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS)
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_CONTACTS), request.requestedPermissions.toList())
        // Robolectric does not answer permission requests itself, so the result is delivered by
        // hand. 0 is PackageManager.PERMISSION_GRANTED.
        rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(0))
        // After the grant, the device entry shows as @bo through its email match, next to the
        // server contact.
        until { shown("@bo") && shown("@cy") && !shown("Contacts permission denied") }
        type("Search contacts", "cy")
        until { shown("@cy") && !shown("@bo") }
        rule.onNodeWithText("@cy").tap()
        // The card's content names the picked account by its user_id.
        until { sent("contact")?.contains("\"user_id\":\"u3\"") == true }
        // After sending, the picker closes and the card shows the contact's name.
        until { !shown("@cy") && shown("Cy") }
    }

    @Test
    fun paymentRequestNeedsAnInvoiceAndAPaidRequestLeavesANote() {
        // Seeds a request from u2 for 5 EUR with the note "pizza".
        val team = openTeam { team -> state.postMessage(team.id, "u2", """{"amount":"5","currency":"EUR","note":"pizza"}""", "payment_request") }
        waitFor("pizza")
        // The bubble's "Send payment" opens a confirmation showing "5 EUR". The last "Send
        // payment" node then confirms it.
        rule.onNodeWithText("Send payment").tap()
        waitFor("5 EUR")
        rule.onAllNodesWithText("Send payment").onLast().tap()
        // Paying posts "Paid 5 EUR" to this chat and marks the payment with a node described
        // "sent".
        until { synchronized(state) { state.messages.any { it.chatId == team.id && it.content == "Paid 5 EUR" } } && described("sent") }
        attach("Payment")
        waitFor("Paste an invoice")
        // Submitting with no invoice must stop at the error instead of sending.
        rule.onAllNodesWithText("Send payment").onLast().tap()
        waitFor("An invoice is required")
        type("Paste an invoice", "lnbc1invoice")
        type("Description (optional)", "lunch")
        rule.onAllNodesWithText("Send payment").onLast().tap()
        // The invoice text travels in the amount field and the description in note.
        until { sent("payment_request") == """{"amount":"lnbc1invoice","note":"lunch","currency":"Lightning"}""" }
        until { !shown("Paste an invoice") && shown("lunch") }
    }

    @Test
    fun pollIsCreatedVotedOnceEachClosedAndDeleted() {
        val team = openTeam()
        attach("Poll")
        type("Ask a question", "Lunch?")
        type("Option 1", "Pizza"); type("Option 2", "Soup")
        rule.onNodeWithText("Create").tap()
        // Creation is done once the poll is stored on the server, its options show and the form's
        // "Add option" is gone.
        until { synchronized(state) { extras.polls.isNotEmpty() } && shown("Pizza") && !shown("Add option") }
        // single() requires exactly one poll. It is keyed by the id of its message.
        val (messageId, poll) = synchronized(state) { extras.polls.entries.single().toPair() }
        // The option ids come from the first element of each option pair, and u2's vote is put on
        // the second option before any tap.
        val (pizza, soup) = synchronized(state) { poll.options.map { it.first }.also { poll.votes["u2"] = it[1] } }
        // Ada's vote counts once: voting again moves it
        rule.onNodeWithText("Pizza").tap()
        // Each answer shows on the card (Pizza 1, Soup 1; then Soup 2) before the next tap, so none lands after the next one's
        until { synchronized(state) { poll.votes["u1"] == pizza } && rule.onAllNodesWithText("1").fetchSemanticsNodes().size == 2 }
        // Tapping the other option moves u1's vote, so both votes sit on Soup and its count reads
        // 2.
        rule.onNodeWithText("Soup").tap()
        until { synchronized(state) { poll.votes == mapOf("u2" to soup, "u1" to soup) } && rule.onAllNodesWithText("2").fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithContentDescription("Close poll").tap()
        until { synchronized(state) { poll.closed } && rule.onAllNodesWithContentDescription("Close poll").fetchSemanticsNodes().isEmpty() }
        // A tap on an option after closing must not change any votes, as the final check shows.
        rule.onNodeWithText("Pizza").tap()
        rule.onNodeWithContentDescription("Delete poll").tap()
        // Deleting only hides the message for u1. The message stays on the server.
        until { synchronized(state) { "u1" in state.messages.single { it.id == messageId }.hiddenFor } && !shown("Pizza") }
        // The votes stay as they were before the close, and the message still belongs to this
        // chat.
        synchronized(state) {
            assertEquals(mapOf("u2" to soup, "u1" to soup), poll.votes.toMap())
            assertEquals(team.id, state.messages.single { it.id == messageId }.chatId)
        }
    }
}
