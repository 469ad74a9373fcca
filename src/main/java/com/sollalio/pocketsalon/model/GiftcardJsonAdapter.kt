/*
 * Converts Giftcard objects to and from JSON with Moshi, mapping JSON keys such as toName and
 * fromEmail onto differently named properties. Reading walks the object key by key and matches
 * each key against a fixed option list by index. It also records, field by field, whether a key
 * was seen, then builds the result by copying a default Giftcard and overriding only the fields
 * that were present. Writing emits the same eleven keys in a fixed order. The three delegate
 * adapters come from the Moshi instance passed in and are shared by both directions.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class GiftcardJsonAdapter(moshi: Moshi) : JsonAdapter<Giftcard>() {
    /**
     * The index of each name here is the branch number in fromJson's when, so inserting or
     * reordering a name must be matched by renumbering those branches; for example "owed" is index
     * 8 and "title" is index 10.
     */
    private val options = JsonReader.Options.of(
        "id", "toName", "toEmail", "fromName",
        "fromEmail", "serialNumber", "dateToSend", "discountPercent",
        "owed", "message", "title"
    )

    private val intAdapter = moshi.adapter<Int>(Int::class.java, emptySet(), "id")
    private val nullableStringAdapter =
        moshi.adapter<String?>(String::class.java, emptySet(), "recipientsName")

    private val doubleAdapter =
        moshi.adapter<Double>(Double::class.java, emptySet(), "discountPercent")

    override fun fromJson(reader: JsonReader): Giftcard {
        var id: Int? = null
        var recipientsName: String? = null
        var recipientsEmail: String? = null
        var sendersName: String? = null
        var sendersEmail: String? = null
        var serialNumber: String? = null
        var dateToSend: String? = null
        var discountPercent: Double? = null
        var owed: Double? = null
        var message: String? = null
        var title: String? = null

        // These flags tell an explicit JSON null apart from an absent key for the nullable string
        // fields: a key present with null yields null in the result, while an absent key keeps the
        // Giftcard default. The id and the two doubles need no flag because their locals stay null
        // only when the key was absent.
        var hasNameValue = false
        var hasEmailValue = false
        var hasFromNameValue = false
        var hasFromEmailValue = false
        var hasSerialNumberValue = false
        var hasDateToSendValue = false
        var hasMessageValue = false
        var hasTitleValue = false

        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matched option, or -1 for a name that is not in
            // options.
            when (reader.selectName(options)) {
                0 -> {
                    id = intAdapter.fromJson(reader)
                    if (id == null) {
                        throw JsonDataException("Non-null value 'id' was null at ${reader.path}")
                    }
                }
                1 -> {
                    recipientsName = nullableStringAdapter.fromJson(reader)
                    hasNameValue = true
                }
                2 -> {
                    recipientsEmail = nullableStringAdapter.fromJson(reader)
                    hasEmailValue = true
                }
                3 -> {
                    sendersName = nullableStringAdapter.fromJson(reader)
                    hasFromNameValue = true
                }
                4 -> {
                    sendersEmail = nullableStringAdapter.fromJson(reader)
                    hasFromEmailValue = true
                }
                5 -> {
                    serialNumber = nullableStringAdapter.fromJson(reader)
                    hasSerialNumberValue = true
                }
                6 -> {
                    dateToSend = nullableStringAdapter.fromJson(reader)
                    hasDateToSendValue = true
                }
                7 -> {
                    // A JSON null for discountPercent or owed is rejected with the reader's path,
                    // not replaced by the default; only a missing key falls back to the default.
                    discountPercent = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'discountPercent' was null at ${reader.path}"
                    )
                }
                8 -> {
                    owed = doubleAdapter.fromJson(reader) ?: throw JsonDataException(
                        "Non-null value 'owed' was null at ${reader.path}"
                    )
                }
                9 -> {
                    message = nullableStringAdapter.fromJson(reader)
                    hasMessageValue = true
                }
                10 -> {
                    title = nullableStringAdapter.fromJson(reader)
                    hasTitleValue = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }

        reader.endObject()

        // Building from a default instance means Giftcard needs a no-argument constructor. For
        // example, input {"toName":null,"owed":5.0} gives recipientsName null, owed 5.0 and every
        // other property equal to Giftcard()'s value.
        val default = Giftcard()
        return default.copy(
            id = id ?: default.id,
            recipientsName = if (hasNameValue) recipientsName else default.recipientsName,
            recipientsEmail = if (hasEmailValue) recipientsEmail else default.recipientsEmail,
            sendersName = if (hasFromNameValue) sendersName else default.sendersName,
            sendersEmail = if (hasFromEmailValue) sendersEmail else default.sendersEmail,
            serialNumber = if (hasSerialNumberValue) serialNumber else default.serialNumber,
            dateToSend = if (hasDateToSendValue) dateToSend else default.dateToSend,
            discountPercent = discountPercent ?: default.discountPercent,
            owed = owed ?: default.owed,
            message = if (hasMessageValue) message else default.message,
            title = if (hasTitleValue) title else default.title
        )
    }

    override fun toJson(writer: JsonWriter, value: Giftcard?) {
        // A null Giftcard is not accepted here; callers that write nullable values use the
        // nullSafe wrapper named in the message.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }

        writer.beginObject()
        writer.name("id")
        intAdapter.toJson(writer, value.id)


        // Keys are written with the JSON names, not the property names, so output reads back
        // through fromJson; whether null values appear in the output depends on the writer's null
        // serialization setting.
        writer.name("toName")
        nullableStringAdapter.toJson(writer, value.recipientsName)


        writer.name("toEmail")
        nullableStringAdapter.toJson(writer, value.recipientsEmail)


        writer.name("fromName")
        nullableStringAdapter.toJson(writer, value.sendersName)


        writer.name("fromEmail")
        nullableStringAdapter.toJson(writer, value.sendersEmail)


        writer.name("serialNumber")
        nullableStringAdapter.toJson(writer, value.serialNumber)


        writer.name("dateToSend")
        nullableStringAdapter.toJson(writer, value.dateToSend)


        writer.name("discountPercent")
        doubleAdapter.toJson(writer, value.discountPercent)


        writer.name("owed")
        doubleAdapter.toJson(writer, value.owed)


        writer.name("message")
        nullableStringAdapter.toJson(writer, value.message)


        writer.name("title")
        nullableStringAdapter.toJson(writer, value.title)

        writer.endObject()
    }

    /**
     * Returns a fixed label naming the adapted type.
     */
    override fun toString(): String {
        return "GeneratedJsonAdapter(Giftcard)"
    }
}
