/*
 * Holds one gift card as exchanged in JSON. The names toName, toEmail, fromName and fromEmail map
 * to recipient and sender properties. Numbers default to zero and strings to null, so every
 * constructor argument is optional.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Giftcard(
        val id: Int = 0,
        @Json(name = "toName") val recipientsName: String? = null,
        @Json(name = "toEmail") val recipientsEmail: String? = null,
        @Json(name = "fromName") val sendersName: String? = null,
        @Json(name = "fromEmail") val sendersEmail: String? = null,
        val serialNumber: String? = null,
        val dateToSend: String? = null,
        val discountPercent: Double = 0.0,
        val owed: Double = 0.0,
        val message: String? = null,
        val title: String? = null
)
