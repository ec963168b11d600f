/*
 * Each object holds one route pattern for navigation-compose, which fills the names in braces from
 * a concrete path. Arguments after "?" are query parameters and may be left out of that path.
 * Objects with createRoute build a concrete path. For the others, the concrete path has to be
 * assembled by hand, or the object is navigated to by its plain route. Some objects share the same
 * route string, so they lead to one destination.
 */
package com.lanlaro.app.ui.navigation

import android.net.Uri

/** Navigation destinations. [route] is the navigation-compose pattern; createRoute builds a concrete path. */
sealed class Screen(val route: String) {
    // Sign-in path
    object Login : Screen("login")
    object Register : Screen("register")

    // Main lists and social destinations
    object ChatList : Screen("chat_list")
    object NewChat : Screen("new_chat")
    object Status : Screen("status")
    object CreateStatus : Screen("create_status")
    object ArchiveList : Screen("archive_list")
    object MasksSettings : Screen("masks_settings")
    object CallHistory : Screen("call_history")
    object Contacts : Screen("contacts")
    object Search : Screen("search")
    object Discover : Screen("discover")
    object QrScanner : Screen("qr_scanner")
    object QrScannerGallery : Screen("qr_scanner_gallery")
    object NewGroup : Screen("new_group")
    object CreateChannel : Screen("new_channel")
    object SavedMessages : Screen("saved_messages")
    object ScheduledMessages : Screen("scheduled_messages")

    // Chat and its satellites
    object Chat : Screen("chat/{chatId}?messageId={messageId}") {
        /**
         * With a null messageId, the query part is dropped and the argument's default applies. For
         * example, createRoute("c1", "m9") gives "chat/c1?messageId=m9", and createRoute("c1")
         * gives "chat/c1". The ids are inserted as they are, without encoding.
         */
        fun createRoute(chatId: String, messageId: String? = null) =
            if (messageId == null) "chat/$chatId" else "chat/$chatId?messageId=$messageId"
    }
    object UserProfile : Screen("user_profile/{userId}") {
        fun createRoute(userId: String) = "user_profile/$userId"
    }
    /**
     * This object has no createRoute, so the channel id must be put into "channel_info/..." by
     * hand.
     */
    object ChannelInfo : Screen("channel_info/{channelId}")
    // Info of any non-channel chat: the chat screen opens "chat_info/$chatId".
    object GroupInfo : Screen("chat_info/{groupId}")
    object Topics : Screen("topics/{chatId}?chatName={chatName}&type={type}")
    object MediaGallery : Screen("media_gallery/{userId}?userName={userName}")
    // A chat's shared media: the chat screen opens "shared_media/$chatId?type=...".
    object MediaGalleryGroup : Screen("shared_media/{chatId}?chatName={chatName}&type={type}")
    object SecurityVerification : Screen("security_verification/{chatId}")
    /**
     * Both ids are path segments, so a path missing either one does not match this route.
     */
    object Forward : Screen("forward/{chatId}/{messageId}")
    object DirectChat : Screen("direct_chat/{userId}")
    /**
     * video is a query argument. The CallRoutes registration declares it BoolType with a default
     * of false, so "call/u1" opens an audio call.
     */
    object Call : Screen("call/{userId}?video={video}")
    object CallLinks : Screen("call_links")
    // The join page a call link (https://messenger.example/call/<slug>) opens
    object CallLinkJoin : Screen("call_link/{slug}") {
        fun createRoute(slug: String) = "call_link/$slug"
    }
    object GroupCall : Screen("group_call/{roomId}") {
        fun createRoute(roomId: String) = "group_call/$roomId"
    }
    object JoinByLink : Screen("join/{code}") {
        /**
         * Uri.encode keeps the code a single path segment. For example, "a b/c" becomes
         * "a%20b%2Fc".
         */
        fun createRoute(code: String) = "join/${Uri.encode(code)}"
    }

    // Settings
    object Settings : Screen("settings")
    object EditBio : Screen("edit_bio")
    object ChangeEmail : Screen("change_email")
    object PrivacySettings : Screen("privacy_settings")
    object NotificationSettings : Screen("notification_settings")
    object Encryption : Screen("encryption")
    object Vault : Screen("vault")
    object DataStorage : Screen("data_storage")
    object Devices : Screen("devices")
    /**
     * Both this object and Devices resolve to whichever destination is registered for "devices".
     */
    object MyDevices : Screen("devices") // same screen as Devices
    object BlockedUsers : Screen("blocked_users")
    /**
     * This object is an alias of BlockedUsers through the shared "blocked_users" string.
     */
    object BlockList : Screen("blocked_users") // same screen as BlockedUsers
    object Faq : Screen("faq")
    object PlansDetail : Screen("plans")
    object WhatsNew : Screen("whats_new")
    object E2EConfirm : Screen("e2e_confirm")
    /**
     * mode is not checked here, so any string becomes the path segment.
     */
    object Password : Screen("password/{mode}") {
        /** mode: "change", "delete" or "forgot". */
        fun createRoute(mode: String) = "password/$mode"
    }
    object Legal : Screen("legal/{doc}") {
        /** doc: "privacy" or "terms". */
        fun createRoute(doc: String) = "legal/$doc"
    }
    object Guide : Screen("guide?section={section}&item={item}") {
        fun createRoute(section: String?, item: String?): String {
            // listOfNotNull drops whichever part is absent.
            val query = listOfNotNull(
                section?.let { "section=${Uri.encode(it)}" },
                item?.let { "item=${Uri.encode(it)}" }
            )
            // For example, createRoute(null, "x y") gives "guide?item=x%20y". With both parts
            // null, the result is the bare "guide", which still matches because both arguments are
            // query parameters.
            return if (query.isEmpty()) "guide" else "guide?" + query.joinToString("&")
        }
    }
}
