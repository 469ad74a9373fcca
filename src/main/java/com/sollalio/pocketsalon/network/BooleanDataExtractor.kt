package com.sollalio.pocketsalon.network

/**
 * Reads the Boolean from the data field; null, and so an error, when the value or field is absent.
 */
internal object BooleanDataExtractor : (WebResponse<Boolean>) -> Boolean? by { response -> response.value?.data }
