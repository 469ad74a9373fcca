/*
 * Moshi decodes responses into this generic envelope. Every field is optional, so a response fills
 * only the keys it carries and the rest stay null. T is the element type of the list and
 * single-object fields, while some fields keep fixed model types.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.Balance
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Repeat
import com.sollalio.pocketsalon.model.ServiceCatalog
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Moshi generates the adapter for this class. The Json names map the capitalised keys Count,
 * SpannedCount, Items and days onto these properties.
 */
@JsonClass(generateAdapter = true)
data class DataWrapper<out T>(
    val balances: Balance? = null,
    @Json(name = "Count")
    val count: Int? = null,
    @Json(name = "SpannedCount")
    val spanned: Int? = null,
    @Json(name = "Items")
    val items: List<T>? = null,
    val locations: T? = null,
    val products: T? = null,
    val stores: T? = null,
    val customer: T? = null,
    val recommended: List<T>? = null,
    val history: List<T>? = null,
    val popular: List<T>? = null,
    val departments: T? = null,
    val data: T? = null,
    val order: T? = null,
    val ticket: T? = null,
    val tickets: T? = null,
    val orders: T? = null,
    val future: List<Appointment>? = null,
    val serviceCatalog: ServiceCatalog? = null,
    val popularServices: List<Department.Service>? = null,
    var repeatServices: Repeat? = null,
    val staff: T? = null,
    @Json(name = "days")
    val schedule: T? = null,
    val ranges: List<String>? = null,
    val types: List<T>? = null
)
