/*
 * Converts WebResponse<T> to and from a JSON object with the keys success, message and data.
 * Reading walks the object once. It matches each key to a slot of options and hands its value to
 * one of three nested adapters; data goes through an adapter for DataWrapper<T>, built from the
 * first type argument. Absent keys leave their field null, and unknown keys are skipped. Writing
 * emits the same three keys in a fixed order.
 */
package com.sollalio.pocketsalon.network

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import java.lang.reflect.Type

/**
 * Moshi adapter for WebResponse<T>, written in the style of DataWrapperJsonAdapter; types[0] is
 * the Type bound to T, and "data" is read as a DataWrapper of it.
 */
class WebResponseJsonAdapter<T>(moshi: Moshi, types: Array<Type>) : JsonAdapter<WebResponse<T>>() {
    /**
     * The index of each name here is the branch taken in fromJson, so the order of these names
     * must match the when below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "message", "data")
    /**
     * The boxed Boolean type lets a JSON null read as null instead of failing.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter<Boolean?>(Boolean::class.javaObjectType, emptySet(), "success")
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter<String?>(String::class.java, emptySet(), "message")
    /**
     * The JSON key data fills the value property of WebResponse.
     */
    private val nullableDataWrapperOfTAdapter: JsonAdapter<DataWrapper<T>?> =
        moshi.adapter<DataWrapper<T>?>(
            Types.newParameterizedType(DataWrapper::class.java, types[0]),
            emptySet(), "value"
        )

    override fun toString(): String = "GeneratedJsonAdapter(WebResponse)"

    override fun fromJson(reader: JsonReader): WebResponse<T> {
        var success: Boolean? = null
        var message: String? = null
        var value: DataWrapper<T>? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> success = nullableBooleanAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> value = nullableDataWrapperOfTAdapter.fromJson(reader)
            }
        }
        reader.endObject()
        return WebResponse(success, message, value)
    }

    override fun toJson(writer: JsonWriter, value_: WebResponse<T>?) {
        if (value_ == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("success")
        nullableBooleanAdapter.toJson(writer, value_.success)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("data")
        nullableDataWrapperOfTAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
