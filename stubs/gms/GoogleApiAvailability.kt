// Stand-in for Google Play services' availability check (play-services-base needs Google Play
// services on the device): on this host the stand-ins in stubs/gms are always available.
package com.google.android.gms.common

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.Fragment

object ConnectionResult {
    const val SUCCESS = 0
}

class GoogleApiAvailability private constructor() {

    /**
     * Always SUCCESS here, unlike Play services, which checks the device.
     */
    fun isGooglePlayServicesAvailable(context: Context?) = ConnectionResult.SUCCESS

    fun isUserResolvableError(code: Int) = false

    fun getErrorDialog(fragment: Fragment, code: Int, requestCode: Int): Dialog? = null

    fun getErrorString(code: Int) = if (code == ConnectionResult.SUCCESS) "SUCCESS" else "UNKNOWN_ERROR_CODE($code)"

    companion object {
        private val instance = GoogleApiAvailability()

        @JvmStatic
        fun getInstance() = instance
    }
}
