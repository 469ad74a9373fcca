/*
 * Groups a customer's optional repeat data, past history entries and future appointments.
 */
package com.sollalio.pocketsalon.model

data class CustomerHistory(
    val repeat: Repeat? = null,
    val history: List<History>? = null,
    val future: List<Appointment>? = null

)
