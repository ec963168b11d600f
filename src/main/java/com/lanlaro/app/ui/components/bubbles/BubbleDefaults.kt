package com.lanlaro.app.ui.components.bubbles

import androidx.compose.ui.graphics.Color

/** Reaction names the server may send, with the emoji drawn for them; other values are drawn as they are. */
val EMOJI_MAP: Map<String, String> = mapOf(
    "like" to "\uD83D\uDC4D",
    "dislike" to "\uD83D\uDC4E",
    "heart" to "\u2764\uFE0F",
    "laugh" to "\uD83D\uDE02",
    "wow" to "\uD83D\uDE2E",
    "sad" to "\uD83D\uDE22",
    "angry" to "\uD83D\uDE21",
    "fire" to "\uD83D\uDD25",
    "clap" to "\uD83D\uDC4F",
    "party" to "\uD83C\uDF89",
)

/** Sender-name and avatar colours, picked by a hash of the user id. */
val SENDER_COLORS: List<Color> = listOf(
    Color(0xFFE17076),
    Color(0xFFF2A33A),
    Color(0xFF7BC862),
    Color(0xFF2AABEE),
    Color(0xFF6EC9CB),
    Color(0xFF65AADD),
    Color(0xFFA695E7),
    Color(0xFFEE7AAE),
)

/** What the progress ring over a media bubble shows. */
enum class TelegramProgressState { IDLE, UPLOADING, DOWNLOADING, FAILED }
