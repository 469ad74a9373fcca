/*
 * Fragment helpers that reach into the host activity for the action bar title, a snackbar, shared
 * progress views, an alert dialog and the soft keyboard. Most do nothing when the fragment has no
 * activity or context.
 */
package com.sollalio.pocketsalon.extensions

import android.content.Context
import android.os.IBinder
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.google.android.material.snackbar.Snackbar
import com.sollalio.pocketsalon.R

public fun Fragment.setTitle(title: String?) {
    (activity as? AppCompatActivity)?.supportActionBar?.title = title ?: "No Name"
}

public fun Fragment.showMessage(message: String) {
    activity?.findViewById<View>(android.R.id.content)?.let {
        Snackbar.make(it, message, Snackbar.LENGTH_SHORT).show()
    }
}

/**
 * Works on the progressBar and progressText views in the activity's layout; with no message the
 * text view is gone, and with one it is shown.
 */
public fun Fragment.showProgress(message: String? = null) {
    activity?.let {activity ->
        activity.findViewById<ProgressBar>(R.id.progressBar)?.let { progressBar ->
            progressBar.visibility = View.VISIBLE
        }
        activity.findViewById<TextView>(R.id.progressText)?.let { progressText ->
            progressText.visibility = if (message == null) View.GONE else View.VISIBLE
            progressText.text = message
        }
    }
}

/**
 * Hiding uses INVISIBLE, which keeps layout space, while showProgress with no message uses GONE.
 */
public fun Fragment.hideProgress() {
    activity?.let {activity ->
        activity.findViewById<ProgressBar>(R.id.progressBar)?.let { progressBar ->
            progressBar.visibility = View.INVISIBLE
        }
        activity.findViewById<TextView>(R.id.progressText)?.let { progressText ->
            progressText.visibility = View.INVISIBLE
        }
    }
}

public fun Fragment.showAlert(message: String, title: String? = null) {
    this.context?.let { context ->
        AlertDialog.Builder(context).apply {
            setTitle(title ?: "Note")
            setMessage(message)
            // The button only dismisses the dialog.
            setPositiveButton("Ok") { _, _ -> }
        }.create().show()
    }
}

public fun Fragment.dismissKeyboard() {
    val inputManager: InputMethodManager = this.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    // The keyboard is hidden only while the input method is taking text.
    if (inputManager.isAcceptingText) {
        this.activity?.let { activity ->
            val binder : IBinder? = activity.currentFocus?.windowToken
            // Without a focused view there is no window token, and the keyboard is left as it is.
            binder?.let {
                inputManager.hideSoftInputFromWindow(it, 0)
            }
        }
    }
}
