package com.sollalio.pocketsalon.model

import java.text.DateFormat
import java.text.ParseException
import java.util.Date

class Variant {
    // N holds a numeric value as text, S a string value
    var N: String? = null
        private set
    var S: String? = null
        private set

    /**
     * Throws NumberFormatException when N is not a whole number; null N gives null.
     */
    fun asInt(): Int? = N?.toInt()
    fun asLong(): Long? = N?.toLong()
    fun asString(): String? = S


    @Throws(ParseException::class)
    fun asDate(): Date? {
        // Parses the numeric text N, not S, using the default locale's date format; a null or
        // unparsable N throws.
        return DateFormat.getDateInstance().parse(this.N)
    }
}
