// Stand-in for Google Play services' fused location client (play-services-location needs Google
// Play services on the device): answers from Android's LocationManager, so a run can set where the
// device is.
package com.google.android.gms.location

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.location.Location
import android.location.LocationManager
import com.google.android.gms.tasks.Task

class LocationAvailability(val isLocationAvailable: Boolean)

class FusedLocationProviderClient(context: Context) {

    private val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** The newest last known fix of the enabled providers, or null when there is none. */
    val lastLocation: Task<Location?>
        @SuppressLint("MissingPermission")
        get() = Task(manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time })

    val locationAvailability: Task<LocationAvailability>
        get() = Task(LocationAvailability(manager.getProviders(true).isNotEmpty()))
}

object LocationServices {
    @JvmStatic
    fun getFusedLocationProviderClient(activity: Activity) = FusedLocationProviderClient(activity)
}
