package com.lanlaro.app.ui.components

/** What the attach sheet offers, in the sheet's order. */
enum class AttachOption { GALLERY, CAMERA, FILE, LOCATION, CONTACT, POLL, PAYMENT, VIDEO_NOTE }
