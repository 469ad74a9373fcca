package com.sollalio.pocketsalon.ui.launch

import android.content.Intent
import android.os.Bundle
import android.view.MotionEvent
import androidx.appcompat.app.AppCompatActivity
import com.github.nisrulz.sensey.Sensey
import com.sollalio.pocketsalon.R

/**
 * Hosts the launch screens: splash, tour, login, store search and account creation. It leaves
 * no history, so that Back from MainActivity does not return here.
 */
class LaunchActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Sensey is given the activity before any touch can arrive.
        Sensey.getInstance().init(this)
        setContentView(R.layout.activity_launch)
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // Each touch reaches Sensey first, and the views still get it as usual.
        Sensey.getInstance().setupDispatchTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    // Results of dialogs that the fragments start (the Play Services one) go to the activity, so
    // they are handed on to the fragments of the navigation host.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the direct children of the current navigation fragment are told; fragments outside
        // the host are not. When no primary navigation fragment is set, nothing is forwarded.
        supportFragmentManager.primaryNavigationFragment?.childFragmentManager?.fragments?.forEach {
            it.onActivityResult(requestCode, resultCode, data)
        }
    }
}
