/*
 * Holds a postal address read from JSON by Moshi, and renders it as multi-line text.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class Address {
	var address1: String? = null
	var address2: String? = null
	var city: String? = null
	var state: String? = null
	@Json(name = "sendBack") var updateDB: Boolean = false
	var zip: String? = null

	val formatted: String
		get() {
			// With address1 A, city C, state S and zip Z, this yields A, then a line break, then
			// "C, S Z"; empty parts are skipped.
			var result = address1 ?: ""
			if (!address2.isNullOrEmpty()) result += "\n$address2"
			if (!city.isNullOrEmpty()) result += "\n$city"
			if (!state.isNullOrEmpty()) result += ", $state"
			if (!zip.isNullOrEmpty()) result += " $zip"
			return result
		}
}
