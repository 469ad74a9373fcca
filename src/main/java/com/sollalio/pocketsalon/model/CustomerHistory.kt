package com.sollalio.pocketsalon.model

/**
 * All three parts are nullable and default to null, so an empty instance needs no arguments.
 */
data class CustomerHistory(
    var repeat: Repeat? = null,
    var history: List<History>? = null,
    var future: List<Appointment>? = null

)
