/*
 * Reads and writes Schedule JSON with Moshi, matching the keys name, date and staff by index
 * against a prebuilt options table. fromJson records which keys appeared, so absent keys take the
 * constructor defaults while a key sent as JSON null stays null. toJson writes all three keys
 * every time, nulls included.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types

class ScheduleJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Schedule>() {
  /**
   * The order of these names fixes the indexes 0, 1 and 2 that selectName returns in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name",
      "date",
      "staff")

  /**
   * This single string adapter serves both name and date.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "name")

  private val nullableListOfStaffAdapter: JsonAdapter<List<Staff>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, Staff::class.java), emptySet(),
      "staff")

  override fun fromJson(reader: JsonReader): Schedule {
    var name: String? = null
    // Each Set flag tells a key sent as null apart from a key that was never sent.
    var nameSet: Boolean = false
    var dateString: String? = null
    var dateStringSet: Boolean = false
    var staff: List<Staff>? = null
    var staffSet: Boolean = false

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          name = nullableStringAdapter.fromJson(reader)
          nameSet = true
        }
        1 -> {
          dateString = nullableStringAdapter.fromJson(reader)
          dateStringSet = true
        }
        2 -> {
          staff = nullableListOfStaffAdapter.fromJson(reader)
          staffSet = true
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing properties fall back to the constructor defaults
    val defaults = Schedule()
    // For example, {"date":null} sets dateString to null through its flag and takes name and staff
    // from the defaults.
    val result = Schedule(
        name = if (nameSet) name else defaults.name,
        dateString = if (dateStringSet) dateString else defaults.dateString,
        staff = if (staffSet) staff else defaults.staff
        )
    return result
  }

  override fun toJson(writer: JsonWriter, value: Schedule?) {
    if (value == null) {
      throw NullPointerException("value was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("name")
    nullableStringAdapter.toJson(writer, value.name)
    writer.name("date")
    nullableStringAdapter.toJson(writer, value.dateString)
    writer.name("staff")
    nullableListOfStaffAdapter.toJson(writer, value.staff)
    writer.endObject()
  }

  override fun toString(): String = buildString(30) {
    append("GeneratedJsonAdapter(").append("Schedule").append(')')
  }
}
