/*
 * Gson models for storage usage: a byte total plus one entry per category, falling back to zero
 * and an empty list when the keys are absent.
 */
package com.lanlaro.app.data.model

import com.google.gson.annotations.SerializedName

data class StorageStats(
    // Total bytes used
    @SerializedName("files_size") val filesSize: Long = 0,
    @SerializedName("breakdown") val breakdown: List<StorageCategoryUsage> = emptyList()
)

data class StorageCategoryUsage(
    // "images", "videos", "documents" or "audio"
    @SerializedName("category") val category: String = "",
    @SerializedName("size") val size: Long = 0
)
