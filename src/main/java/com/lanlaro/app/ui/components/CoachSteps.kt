package com.lanlaro.app.ui.components

/** The first-run coach marks in the order they are shown; each names the control it points at. */
val steps = listOf("chats", "search", "new_chat", "settings", "profile")
