/*
 * Turns a store's text coordinates into a map point, or null if either one is missing or not a
 * number.
 */
package com.sollalio.pocketsalon.extensions

import com.google.android.gms.maps.model.LatLng
import com.sollalio.pocketsalon.model.Store

public fun Store.getLocation(): LatLng? {
    val lat = latitude?.toDoubleOrNull()
    val lng = longitude?.toDoubleOrNull()

    return if (lat != null && lng != null) {
        LatLng(lat, lng)
    } else {
        null
    }
}
