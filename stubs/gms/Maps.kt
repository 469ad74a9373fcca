// Stand-in for the Google Maps view (play-services-maps needs Google Play services on the device
// and a map renderer): a plain view that keeps the camera and the markers and shows them as text.
package com.google.android.gms.maps

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.TextView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

fun interface OnMapReadyCallback {
    fun onMapReady(map: GoogleMap)
}

class CameraUpdate internal constructor(val target: LatLng, val zoom: Float)

object CameraUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = CameraUpdate(latLng, zoom)
}

class UiSettings {
    var isScrollGesturesEnabled = true
}

class GoogleMap internal constructor(private val view: MapView) {
    var camera: CameraUpdate? = null
        private set
    val markers = mutableListOf<Marker>()
    val uiSettings = UiSettings()

    fun moveCamera(update: CameraUpdate) {
        camera = update
        view.show(this)
    }

    fun addMarker(options: MarkerOptions): Marker? {
        val marker = Marker(options.position!!)
        markers.add(marker)
        view.show(this)
        return marker
    }
}

class MapView(context: Context, attrs: AttributeSet? = null) : TextView(context, attrs) {

    private val map = GoogleMap(this)

    /**
     * The lifecycle methods do nothing in this stub, whereas the real MapView needs them forwarded
     * to create and show its map.
     */
    fun onCreate(savedInstanceState: Bundle?) {}

    fun onResume() {}

    fun getMapAsync(callback: OnMapReadyCallback) = post { callback.onMapReady(map) }

    internal fun show(map: GoogleMap) {
        text = listOfNotNull(
            map.camera?.let { "Map at %.4f, %.4f".format(it.target.latitude, it.target.longitude) },
            map.markers.takeIf { it.isNotEmpty() }?.joinToString { "Marker at %.4f, %.4f".format(it.position.latitude, it.position.longitude) }
        ).joinToString("\n")
    }
}
