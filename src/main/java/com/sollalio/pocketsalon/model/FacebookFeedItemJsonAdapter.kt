/*
 * Reads and writes FacebookFeedItem as a JSON object by matching its six key names. Every value
 * goes through one nullable String adapter taken from the Moshi passed in. fromJson records for
 * each field whether its key was seen, then copies those values over a default instance. toJson
 * writes all six names in a fixed order whatever their values.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class FacebookFeedItemJsonAdapter(moshi: Moshi) : JsonAdapter<FacebookFeedItem>() {

    override fun toString(): String {
        return "GeneratedJsonAdapter(FacebookFeedItem)"
    }

    /**
     * The order here must match the when branches in fromJson: selectName returns 0 for "id"
     * through 5 for "link", and -1 for any other key.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "icon", "message", "created_time", "picture", "link")

    override fun fromJson(reader: JsonReader): FacebookFeedItem {
        reader.beginObject()
        var id: String? = null
        var iconLink: String? = null
        var message: String? = null
        var createdAt: String? = null
        var imageLink: String? = null
        var link: String? = null
        // These flags tell a key that was present with a JSON null apart from a key that was
        // absent. Only present keys override the defaults.
        var idSet: Boolean = false
        var iconLinkSet: Boolean = false
        var messageSet: Boolean = false
        var createdAtSet: Boolean = false
        var imageLinkSet: Boolean = false
        var linkSet: Boolean = false

        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = this.nullableStringAdapter.fromJson(reader)
                    idSet = true
                }
                1 -> {
                    iconLink = this.nullableStringAdapter.fromJson(reader)
                    iconLinkSet = true
                }
                2 -> {
                    message = this.nullableStringAdapter.fromJson(reader)
                    messageSet = true
                }
                3 -> {
                    createdAt = this.nullableStringAdapter.fromJson(reader)
                    createdAtSet = true
                }
                4 -> {
                    imageLink = this.nullableStringAdapter.fromJson(reader)
                    imageLinkSet = true
                }
                5 -> {
                    link = this.nullableStringAdapter.fromJson(reader)
                    linkSet = true
                }
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Absent keys keep this instance's defaults. For example, {"message":"hi","likes":3} gives
        // message "hi", skips likes and leaves the other five fields null.
        var result = FacebookFeedItem()
        return result.copy(
                id = if (idSet) id else result.id,
                iconLink = if (iconLinkSet) iconLink else result.iconLink,
                message = if (messageSet) message else result.message,
                createdAt = if (createdAtSet) createdAt else result.createdAt,
                imageLink = if (imageLinkSet) imageLink else result.imageLink,
                link = if (linkSet) link else result.link
        )
    }

    /**
     * A null item is rejected instead of being written as JSON null.
     */
    override fun toJson(writer: JsonWriter, value: FacebookFeedItem?) {
        if (value == null)
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("id")
        this.nullableStringAdapter.toJson(writer, value.id)
        writer.name("icon")
        this.nullableStringAdapter.toJson(writer, value.iconLink)
        writer.name("message")
        this.nullableStringAdapter.toJson(writer, value.message)
        writer.name("created_time")
        this.nullableStringAdapter.toJson(writer, value.createdAt)
        writer.name("picture")
        this.nullableStringAdapter.toJson(writer, value.imageLink)
        writer.name("link")
        this.nullableStringAdapter.toJson(writer, value.link)
        writer.endObject()
    }

    /**
     * One adapter serves all six fields because each is a nullable String. The "id" argument only
     * names the field for Moshi's error reporting.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "id")

}
