/*
 * Converts a CreateAccount to and from a JSON object with seven fixed keys. Reading walks the
 * object once: it matches each name against the options table by index, keeps the decoded value in
 * a local, and sets one bit in seen0. Only after the object ends does it build a CreateAccount and
 * copy in the fields whose bit is set, so keys missing from the JSON keep whatever the no-argument
 * constructor gave them. Writing emits all seven keys in the same order, and both directions share
 * the two delegate adapters obtained from Moshi in the constructor.
 */
package com.sollalio.pocketsalon.ui.launch

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CreateAccountJsonAdapter(moshi: Moshi) : JsonAdapter<CreateAccount>() {
    /**
     * The order of these names matters, because selectName returns the position in this list and
     * that position is the case number in fromJson's when.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("comToken", "email", "firstName",
            "lastName", "mobile", "password", "storeNumber")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter<String?>(String::class.java,
            emptySet(), "comToken")

    /**
     * Built for the primitive long type, and fromJson still checks its result for null and throws
     * with the reader path.
     */
    private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.javaPrimitiveType,
            emptySet(), "storeNumber")

    override fun fromJson(reader: JsonReader): CreateAccount {
        var comToken: String? = null
        var email: String? = null
        var firstName: String? = null
        var lastName: String? = null
        var mobile: String? = null
        var password: String? = null
        var storeNumber: Long? = null
        // Holds one bit per key, from 0x1 for comToken up to 0x40 for storeNumber; for example,
        // JSON carrying only email and storeNumber ends with seen0 = 0x2 | 0x40 = 0x42.
        var seen0 = 0
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // An unknown key has both its name and its value skipped, so extra fields
                    // don't make parsing fail.
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    // An explicit JSON null still sets the bit, so it overwrites the constructor
                    // default with null, whereas an absent key leaves the default in place.
                    comToken = nullableStringAdapter.fromJson(reader)
                    seen0 = seen0 or 0x1
                }
                1 -> {
                    email = nullableStringAdapter.fromJson(reader)
                    seen0 = seen0 or 0x2
                }
                2 -> {
                    firstName = nullableStringAdapter.fromJson(reader)
                    seen0 = seen0 or 0x4
                }
                3 -> {
                    lastName = nullableStringAdapter.fromJson(reader)
                    seen0 = seen0 or 0x8
                }
                4 -> {
                    mobile = nullableStringAdapter.fromJson(reader)
                    seen0 = seen0 or 0x10
                }
                5 -> {
                    password = nullableStringAdapter.fromJson(reader)
                    seen0 = seen0 or 0x20
                }
                6 -> {
                    // storeNumber is the only field that rejects null, so a present but null value
                    // aborts the whole parse rather than falling back to the default.
                    storeNumber = longAdapter.fromJson(reader)
                    if (storeNumber == null) {
                        throw JsonDataException("Non-null value 'storeNumber' was null at ${reader.path}")
                    }
                    seen0 = seen0 or 0x40
                }
            }
        }
        reader.endObject()
        // Created only after reading finishes, so its constructor defaults are there to fall back
        // on for keys that never appeared.
        val result = CreateAccount()

        // Each field takes the parsed value only when its bit is set; otherwise it reassigns the
        // default it already holds.
        result.comToken = if (seen0 and 0x1 == 0) result.comToken else comToken
        result.email = if (seen0 and 0x2 == 0) result.email else email
        result.firstName = if (seen0 and 0x4 == 0) result.firstName else firstName
        result.lastName = if (seen0 and 0x8 == 0) result.lastName else lastName
        result.mobile = if (seen0 and 0x10 == 0) result.mobile else mobile
        result.password = if (seen0 and 0x20 == 0) result.password else password
        result.storeNumber = if (seen0 and 0x40 == 0) result.storeNumber else(storeNumber ?: result.storeNumber)

        return result
    }

    override fun toJson(writer: JsonWriter, value: CreateAccount?) {
        if (value == null) {
            // Null is rejected outright, and callers that need null support wrap this adapter with
            // nullSafe(), as the message says.
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("comToken")
        nullableStringAdapter.toJson(writer, value.comToken)
        writer.name("email")
        nullableStringAdapter.toJson(writer, value.email)
        writer.name("firstName")
        nullableStringAdapter.toJson(writer, value.firstName)
        writer.name("lastName")
        nullableStringAdapter.toJson(writer, value.lastName)
        writer.name("mobile")
        nullableStringAdapter.toJson(writer, value.mobile)
        writer.name("password")
        nullableStringAdapter.toJson(writer, value.password)
        writer.name("storeNumber")
        // storeNumber goes through the long adapter, so it is written as a JSON number.
        longAdapter.toJson(writer, value.storeNumber)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(CreateAccount)"
}
