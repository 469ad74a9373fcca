/*
 * Converts Appointment.Service objects to and from JSON objects with Moshi. fromJson reads the
 * object once, matching each key against the options table by index and storing the value in a
 * local variable, along with a flag that records whether the key was present. It then builds a
 * default Service and copies over only the fields that were read, so absent keys keep their
 * defaults. toJson writes all seventeen keys under the same JSON names and in the same order. The
 * four value adapters are fetched from Moshi once, at construction, and both directions share
 * them.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class Appointment_ServiceJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Appointment.Service>() {
    /**
     * The position of each name here is its case number in fromJson's when, so reordering or
     * inserting a name shifts every case. The JSON names differ from the Kotlin properties: for
     * example, "apId" fills appointmentId, "storeNumber" fills storeId and "allow_cancel" fills
     * isCancellable.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("id",
        "date", "apId", "apDataId", "startTime", "endTime", "storeNumber", "storeName",
        "staffId", "staffName", "serviceId", "name", "time_zone", "allow_cancel", "image", "calendarStart",
        "calendarEnd")

    /**
     * Despite the "id" argument, this one adapter decodes and encodes all twelve nullable String
     * fields.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "id")

    /**
     * Serves both apId and storeNumber; a JSON null for either makes fromJson throw instead of
     * falling back to the default.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "appointmentId")

    /**
     * The boxed Long type lets a JSON null decode to null; staffId and serviceId share this
     * adapter.
     */
    private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter(Long::class.javaObjectType,
        emptySet(), "staffId")

    /**
     * Used only for allow_cancel, which rejects JSON null the same way the Int fields do.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isCancellable")

    override fun toString(): String = "GeneratedJsonAdapter(Appointment.Service)"

    override fun fromJson(reader: JsonReader): Appointment.Service {
        // Each nullable field has a _set flag because null is a valid decoded value: the flag
        // tells "key present with null" apart from "key absent", and only an absent key takes the
        // default. appointmentId, storeId and isCancellable need no flag, because a null local
        // there can only mean the key never appeared.
        var id: String? = null
        var id_set = false
        var dateString: String? = null
        var dateString_set = false
        var appointmentId: Int? = null
        var subAppointmentId: String? = null
        var subAppointmentId_set = false
        var start: String? = null
        var start_set = false
        var end: String? = null
        var end_set = false
        var storeId: Int? = null
        var storeName: String? = null
        var storeName_set = false
        var staffId: Long? = null
        var staffId_set = false
        var staffName: String? = null
        var staffName_set = false
        var serviceId: Long? = null
        var serviceId_set = false
        var serviceName: String? = null
        var serviceName_set = false
        var timeZone: String? = null
        var timeZone_set = false
        var isCancellable: Boolean? = null
        var imageUrl: String? = null
        var imageUrl_set = false
        var calendarStart: String? = null
        var calendarStart_set = false
        var calendarEnd: String? = null
        var calendarEnd_set = false
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the index of the matching entry in options, or -1 for a name that
            // is not listed.
            when (reader.selectName(options)) {
                0 -> {
                    id = nullableStringAdapter.fromJson(reader)
                    id_set = true
                }
                1 -> {
                    dateString = nullableStringAdapter.fromJson(reader)
                    dateString_set = true
                }
                2 -> {
                    // An explicit JSON null throws JsonDataException with the reader path, whereas
                    // a missing apId quietly keeps the default.
                    appointmentId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'appointmentId' was null at ${reader.path}")
                }
                3 -> {
                    subAppointmentId = nullableStringAdapter.fromJson(reader)
                    subAppointmentId_set = true
                }
                4 -> {
                    start = nullableStringAdapter.fromJson(reader)
                    start_set = true
                }
                5 -> {
                    end = nullableStringAdapter.fromJson(reader)
                    end_set = true
                }
                6 -> {
                    storeId = intAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'storeId' was null at ${reader.path}")
                }
                7 -> {
                    storeName = nullableStringAdapter.fromJson(reader)
                    storeName_set = true
                }
                8 -> {
                    staffId = nullableLongAdapter.fromJson(reader)
                    staffId_set = true
                }
                9 -> {
                    staffName = nullableStringAdapter.fromJson(reader)
                    staffName_set = true
                }
                10 -> {
                    serviceId = nullableLongAdapter.fromJson(reader)
                    serviceId_set = true
                }
                11 -> {
                    serviceName = nullableStringAdapter.fromJson(reader)
                    serviceName_set = true
                }
                12 -> {
                    timeZone = nullableStringAdapter.fromJson(reader)
                    timeZone_set = true
                }
                13 -> {
                    // As with the Int fields, "allow_cancel": null is an error rather than a
                    // request for the default.
                    isCancellable = booleanAdapter.fromJson(reader) ?: throw JsonDataException("Non-null value 'isCancellable' was null at ${reader.path}")
                }
                14 -> {
                    imageUrl = nullableStringAdapter.fromJson(reader)
                    imageUrl_set = true
                }
                15 -> {
                    calendarStart = nullableStringAdapter.fromJson(reader)
                    calendarStart_set = true
                }
                16 -> {
                    calendarEnd = nullableStringAdapter.fromJson(reader)
                    calendarEnd_set = true
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Both calls are needed: skipping only the name would leave the reader on the
                    // unknown value, and the next selectName would fail.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // The no-argument Service() supplies every field whose key was not seen. For example,
        // {"apId":5,"image":null} yields appointmentId 5 and imageUrl null, even if the default
        // imageUrl is non-null, and every other field comes from Service().
        val service = Appointment.Service()
        return service.copy(
            id = if (id_set) id else service.id,
            dateString = if (dateString_set) dateString else service.dateString,
            appointmentId = appointmentId ?: service.appointmentId,
            subAppointmentId = if (subAppointmentId_set) subAppointmentId else service.subAppointmentId,
            start = if (start_set) start else service.start,
            end = if (end_set) end else service.end,
            storeId = storeId ?: service.storeId,
            storeName = if (storeName_set) storeName else service.storeName,
            staffId = if (staffId_set) staffId else service.staffId,
            staffName = if (staffName_set) staffName else service.staffName,
            serviceId = if (serviceId_set) serviceId else service.serviceId,
            serviceName = if (serviceName_set) serviceName else service.serviceName,
            timeZone = if (timeZone_set) timeZone else service.timeZone,
            isCancellable = isCancellable ?: service.isCancellable,
            imageUrl = if (imageUrl_set) imageUrl else service.imageUrl,
            calendarStart = if (calendarStart_set) calendarStart else service.calendarStart,
            calendarEnd = if (calendarEnd_set) calendarEnd else service.calendarEnd
        )
    }

    /**
     * Null is rejected instead of being written as JSON null, so callers that need null support
     * must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value: Appointment.Service?) {
        if (value == null) {
            throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every property is written whether or not it is null, using the same names as options, so
        // output from toJson can be read back by fromJson field for field.
        writer.beginObject()
        writer.name("id")
        nullableStringAdapter.toJson(writer, value.id)
        writer.name("date")
        nullableStringAdapter.toJson(writer, value.dateString)
        writer.name("apId")
        intAdapter.toJson(writer, value.appointmentId)
        writer.name("apDataId")
        nullableStringAdapter.toJson(writer, value.subAppointmentId)
        writer.name("startTime")
        nullableStringAdapter.toJson(writer, value.start)
        writer.name("endTime")
        nullableStringAdapter.toJson(writer, value.end)
        writer.name("storeNumber")
        intAdapter.toJson(writer, value.storeId)
        writer.name("storeName")
        nullableStringAdapter.toJson(writer, value.storeName)
        writer.name("staffId")
        nullableLongAdapter.toJson(writer, value.staffId)
        writer.name("staffName")
        nullableStringAdapter.toJson(writer, value.staffName)
        writer.name("serviceId")
        nullableLongAdapter.toJson(writer, value.serviceId)
        writer.name("name")
        nullableStringAdapter.toJson(writer, value.serviceName)
        writer.name("time_zone")
        nullableStringAdapter.toJson(writer, value.timeZone)
        writer.name("allow_cancel")
        booleanAdapter.toJson(writer, value.isCancellable)
        writer.name("image")
        nullableStringAdapter.toJson(writer, value.imageUrl)
        writer.name("calendarStart")
        nullableStringAdapter.toJson(writer, value.calendarStart)
        writer.name("calendarEnd")
        nullableStringAdapter.toJson(writer, value.calendarEnd)
        writer.endObject()
    }
}
