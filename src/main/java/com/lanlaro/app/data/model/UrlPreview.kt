/*
 * Gson model of a link preview. hasContent is true when at least one of title, description or
 * image URL holds non-blank text, so a preview carrying only its url has none.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class UrlPreview(
    @SerializedName("url") val url: String = "",
    @SerializedName("title") val title: String? = null,
    @SerializedName("description") val description: String? = null,
    @SerializedName("image_url") val imageUrl: String? = null
) {
    val hasContent: Boolean
        get() = !title.isNullOrBlank() || !description.isNullOrBlank() || !imageUrl.isNullOrBlank()
}

// The chat screen's per-message link previews are the same payload.
typealias LinkPreview = UrlPreview
