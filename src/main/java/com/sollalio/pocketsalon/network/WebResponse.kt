/*
 * Generic envelope that Moshi decodes each backend reply into, with the JSON "data" key mapped
 * onto value.
 */
package com.sollalio.pocketsalon.network

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every field is nullable, so the generated adapter turns a missing key into null instead of
 * failing to parse.
 */
@JsonClass(generateAdapter = true)
data class WebResponse<out T>(
        val success: Boolean?,
        val message: String?,
        @Json(name = "data") val value: DataWrapper<T>?
)
