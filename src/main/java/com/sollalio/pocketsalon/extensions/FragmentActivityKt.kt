/*
 * Shows a short snackbar on the activity's content view and does nothing if that view is missing.
 */
package com.sollalio.pocketsalon.extensions

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.google.android.material.snackbar.Snackbar

public fun FragmentActivity.showMessage(message: String) {
    findViewById<View>(android.R.id.content)?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show()
    }
}
