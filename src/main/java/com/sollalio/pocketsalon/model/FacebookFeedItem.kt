/*
 * Models one Facebook feed entry read from JSON. The JSON keys icon, created_time and picture map
 * onto properties with other names, and every field defaults to null. getType sorts the entry by
 * which of message and imageLink are present.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class FacebookFeedItem(
    val id: String? = null,
    @Json(name = "icon") val iconLink: String? = null,
    val message: String? = null,
    @Json(name = "created_time") var createdAt: String? = null,
    @Json(name = "picture") val imageLink: String? = null,
    val link: String? = null
) {

    enum class FeedItemType {
        Text, Image, TextAndImage, Unknown
    }

    /**
     * Only message and imageLink decide the result, so an entry with neither (for example only a
     * link) gives Unknown.
     */
    fun getType(): FeedItemType {
        return if (message != null && imageLink != null)
            FeedItemType.TextAndImage
        else if (message != null && imageLink == null)
            FeedItemType.Text
        else if (message == null && imageLink != null)
            FeedItemType.Image
        else
            FeedItemType.Unknown
    }

}
