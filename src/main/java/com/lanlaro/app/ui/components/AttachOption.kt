package com.lanlaro.app.ui.components

/** What the attach sheet offers, in the sheet's order; [key] is how the chat route names it. */
enum class AttachOption(val key: String) {
    GALLERY("gallery"), CAMERA("camera"), FILE("file"), LOCATION("location"), CONTACT("contact"), POLL("poll"),
    PAYMENT("payment"), VIDEO_NOTE("video_note");

    companion object {
        /** The option behind an id the attach sheet reports (2..9 in the sheet's order); null for any other id. */
        fun fromSheetId(id: Int): AttachOption? = entries.getOrNull(id - 2)
    }
}
