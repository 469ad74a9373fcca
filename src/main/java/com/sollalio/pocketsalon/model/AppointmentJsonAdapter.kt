/*
 * Converts Appointment to and from JSON by hand in the form of a Moshi generated adapter, and
 * hands the date string and services list to adapters taken from the given Moshi instance.
 * fromJson records in a bit mask which known keys appeared, so that absent keys take the data
 * class defaults. toJson writes both keys every time, null values included.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class AppointmentJsonAdapter(
    moshi: Moshi
) : JsonAdapter<Appointment>() {
    /**
     * The order here sets the indices selectName returns: 0 for "date", 1 for "services".
     */
    private val options: JsonReader.Options = JsonReader.Options.of("date", "services")

    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "date")

    private val nullableListOfServiceAdapter: JsonAdapter<List<Appointment.Service>?> = moshi.adapter(Types.newParameterizedType(List::class.java, Appointment.Service::class.java),
        emptySet(), "services")

    override fun fromJson(reader: JsonReader): Appointment {
        var date: String? = null
        var services: List<Appointment.Service>? = null
        // Bit 0x1 marks date as read and 0x2 marks services; {"services":[]} ends with mask 0x2.
        var bitMask = 0x0

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    date = nullableStringAdapter.fromJson(reader)
                    bitMask = bitMask or 0x1
                }
                1 -> {
                    services = nullableListOfServiceAdapter.fromJson(reader)
                    bitMask = bitMask or 0x2
                }
                -1 -> {
                    // An unknown key is skipped together with its value, so reading goes on at the
                    // next key.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The default-built instance supplies defaults for keys whose bit is unset; both defaults
        // are null, so a missing key and an explicit null give the same result.
        val instance = Appointment()
        return Appointment(
            date = if (bitMask and 0x1 == 0x0) instance.date else date,
            services = if (bitMask and 0x2 == 0x0) instance.services else services
        )
    }

    override fun toString(): String = "GeneratedJsonAdapter(Appointment)"

    override fun toJson(writer: JsonWriter, value: Appointment?) {
        // Only the Appointment itself must be non-null; its fields may be null.
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("date")
        nullableStringAdapter.toJson(writer, value.date)
        writer.name("services")
        nullableListOfServiceAdapter.toJson(writer, value.services)
        writer.endObject()
    }
}
