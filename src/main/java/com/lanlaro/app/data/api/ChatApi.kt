package com.lanlaro.app.data.api

import com.google.gson.annotations.SerializedName
import com.lanlaro.app.data.model.ContactInfo
import com.lanlaro.app.data.model.ReportRequest
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

data class ContactsData(@SerializedName("contacts") val contacts: List<ContactInfo>? = null)

/** The server's chat, contact and moderation endpoints. */
interface ChatApi {
    @GET("contacts")
    suspend fun getContacts(): Response<ApiResponse<ContactsData>>

    @POST("reports")
    suspend fun reportUser(@Body body: ReportRequest): Response<ApiResponse<Any>>
}
