// Stand-in for the maps client's model classes (play-services-maps needs Google Play services on
// the device): a latitude and longitude pair, and a marker placed at one.
package com.google.android.gms.maps.model

/**
 * Nothing is clamped or wrapped here, unlike the library's LatLng.
 */
data class LatLng(val latitude: Double, val longitude: Double)

class MarkerOptions {
    var position: LatLng? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
}

class Marker(val position: LatLng)
