/*
 * Describes a repeat booking: a count, a dual-service flag and a list of services, each carrying
 * date, service, staff, store and availability details. The @Json names map the JSON keys dual,
 * image, name and storeNumber onto differently named properties.
 */
package com.sollalio.pocketsalon.model

import com.squareup.moshi.Json

class Repeat {

    var count: Int = 0
    @Json(name="dual")
    var isDualService: Boolean = false
    var services: List<Service>? = null

    class Service {
        var date: String? = null
        var available: Boolean = false
        var id: String? = null
        @Json(name="image")
        var imageUrl: String? = null
        var serviceDuration: Int = 0
        var serviceId: Int = 0
        @Json(name="name")
        var serviceName: String? = null
        var staffAvailable: Boolean = false
        var staffId: Int = 0
        var staffName: String? = null
        @Json(name="storeNumber")
        var storeId: Int = 0
        var storeName: String? = null
    }
}
