/*
 * Converts Department.Service to and from JSON with Moshi, using the JSON keys webBook, webView
 * and start for the three renamed flags. fromJson reads the object once, turning each key into an
 * index in options and handing the value to one of three shared delegate adapters for longs,
 * strings and booleans. Keys that never appear fall back to the values of a default Service
 * through copy. toJson writes each property under its JSON key in declaration order.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class Department_ServiceJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Department.Service>() {
    /**
     * The index order here must match the when branches in fromJson: 0 is id, 3 is webBook, 6 is
     * popular, so reordering would silently swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id", "serviceName",
	    "description", "webBook", "webView", "start", "popular")

    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType,
        emptySet(), "id")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
        emptySet(), "serviceName")

    /**
     * This one adapter decodes all four flags, just as nullableStringAdapter serves both
     * serviceName and description.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
        emptySet(), "isWebBookable")

    /**
     * The capacity only presizes the builder for the fixed adapter name.
     */
    override fun toString(): String = buildString(41) {
	    append("GeneratedJsonAdapter(").append("Department.Service").append(')')
	}

    override fun fromJson(reader: JsonReader): Department.Service {
        var id: Long? = null
        var serviceName: String? = null
        var description: String? = null
        var isWebBookable: Boolean? = null
        var isWebViewable: Boolean? = null
        var startingAt: Boolean? = null
        var popular: Boolean? = null
        // These flags separate an explicit JSON null from a missing key for the nullable fields:
        // "id": null leaves id null, while no id key at all keeps the default 0.
        var id_set = false
        var serviceName_set = false
        var description_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableLongAdapter.fromJson(reader)
                    id_set = true
                }
                1 -> {
                    serviceName = nullableStringAdapter.fromJson(reader)
                    serviceName_set = true
                }
                2 -> {
                    description = nullableStringAdapter.fromJson(reader)
                    description_set = true
                }
                // A null boolean throws here, so a flag still null after the loop can only mean
                // its key never appeared.
                3 -> isWebBookable = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'isWebBookable' was null at ${reader.path}")
                4 -> isWebViewable = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'isWebViewable' was null at ${reader.path}")
                5 -> startingAt = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'startingAt' was null at ${reader.path}")
                6 -> popular = booleanAdapter.fromJson(reader)
                    ?: throw JsonDataException("Non-null value 'popular' was null at ${reader.path}")
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Properties absent from the JSON keep the defaults of a fresh Service.
        val result = Department.Service()
        // For example, {"webBook":true} yields id 0, null serviceName and description,
        // isWebBookable true and the other three flags false.
        return result.copy(
		    id = if(id_set) id else result.id,
		    serviceName = if(serviceName_set) serviceName else result.serviceName,
		    description = if(description_set) description else result.description,
		    isWebBookable = isWebBookable ?: result.isWebBookable,
		    isWebViewable = isWebViewable ?: result.isWebViewable,
		    startingAt = startingAt ?: result.startingAt,
		    popular = popular ?: result.popular)
    }

    override fun toJson(writer: JsonWriter, value: Department.Service?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("id")
        nullableLongAdapter.toJson(writer, value.id)
        writer.name("serviceName")
        nullableStringAdapter.toJson(writer, value.serviceName)
        writer.name("description")
        nullableStringAdapter.toJson(writer, value.description)
        writer.name("webBook")
        booleanAdapter.toJson(writer, value.isWebBookable)
        writer.name("webView")
        booleanAdapter.toJson(writer, value.isWebViewable)
        writer.name("start")
        booleanAdapter.toJson(writer, value.startingAt)
        writer.name("popular")
        booleanAdapter.toJson(writer, value.popular)
        writer.endObject()
    }
}
