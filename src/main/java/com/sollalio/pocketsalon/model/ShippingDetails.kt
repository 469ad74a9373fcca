/*
 * Holds shipping ranges and shipping types; null constructor lists become empty lists, so neither
 * property starts null.
 */
package com.sollalio.pocketsalon.model

class ShippingDetails(ranges: List<String>?, types: List<ShippingDetails.Type>?) {

    var ranges: List<String> = ranges ?: emptyList()
    var types: List<Type> = types ?: emptyList()

    class Type {
        val id: Long = 0
        val name: String = ""
        val amounts: List<String> = emptyList()
    }

}
