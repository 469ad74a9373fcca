/*
 * Converts Address to and from JSON, one key at a time. fromJson maps each key to an index through
 * the options table. It keeps a flag per field so that only keys actually present overwrite the
 * defaults of a new Address, and it skips unknown keys. toJson writes all six keys in a fixed
 * order, with updateDB written under the sendBack key.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonDataException
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class AddressJsonAdapter(
	moshi: Moshi
) : JsonAdapter<Address>() {
	/**
	 * This order sets the indices that selectName returns: 0 is address1 and 5 is zip.
	 */
	private val options: JsonReader.Options = JsonReader.Options.of("address1",
			"address2", "city", "state", "sendBack", "zip")

	private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
			emptySet(), "address1")

	private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet<Annotation>(),
			"updateDB")

	override fun fromJson(reader: JsonReader): Address {
		var address1: String? = null
		var address2: String? = null
		var city: String? = null
		var state: String? = null
		var sendBack: Boolean? = null
		var zip: String? = null
		// These flags record whether a key appeared, so an explicit JSON null stays null while a
		// missing key leaves the field's default.
		var isAddress1: Boolean = false
		var isAddress2: Boolean = false
		var isCity: Boolean = false
		var isState: Boolean = false
		var isZip:Boolean = false
		reader.beginObject()
		while (reader.hasNext()) {
			when (reader.selectName(options)) {
				0 -> {
					address1 = nullableStringAdapter.fromJson(reader)
					isAddress1 = true
				}
				1 -> {
					address2 = nullableStringAdapter.fromJson(reader)
					isAddress2 = true
				}
				2 -> {
					city = nullableStringAdapter.fromJson(reader)
					isCity = true
				}
				3 -> {
					state = nullableStringAdapter.fromJson(reader)
					isState = true
				}
				// A null sendBack is rejected, while a missing one leaves updateDB false.
				4 -> sendBack = booleanAdapter.fromJson(reader)
					?: throw JsonDataException("Non-null value 'updateDB' was null at ${reader.path}")
				5 -> {
					zip = nullableStringAdapter.fromJson(reader)
					isZip = true
				}
				-1 -> {
					// Unknown name, skip it.
					reader.skipName()
					reader.skipValue()
				}
			}
		}
		reader.endObject()
		// Each property is assigned only when its key was read; otherwise it is set back to its
		// own default.
		return Address().apply {
			this.address1 = if (isAddress1) address1 else this.address1
			this.address2 = if (isAddress2) address2 else this.address2
			this.city = if (isCity) city else this.city
			this.state = if (isState) state else this.state
			this.updateDB = sendBack ?: this.updateDB
			this.zip = if (isZip) zip else this.zip
		}
	}

	override fun toJson(writer: JsonWriter, value: Address?) {
		if (value == null) {
			// Null input is refused here; callers that need null support must wrap the adapter
			// with nullSafe().
			throw NullPointerException("value was null! Wrap in " +
					".nullSafe() to write nullable values.")
		}
		writer.beginObject()
		writer.name("address1")
		nullableStringAdapter.toJson(writer, value.address1)
		writer.name("address2")
		nullableStringAdapter.toJson(writer, value.address2)
		writer.name("city")
		nullableStringAdapter.toJson(writer, value.city)
		writer.name("state")
		nullableStringAdapter.toJson(writer, value.state)
		writer.name("sendBack")
		booleanAdapter.toJson(writer, value.updateDB)
		writer.name("zip")
		nullableStringAdapter.toJson(writer, value.zip)
		writer.endObject()

	}

	override fun toString(): String = "GeneratedJsonAdapter(Address)"
}
