// Stand-in for the maps client's LatLng (play-services-maps needs Google Play services on the
// device): a latitude and longitude pair.
package com.google.android.gms.maps.model

data class LatLng(val latitude: Double, val longitude: Double)
