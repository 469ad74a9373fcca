/*
 * Sets up the signed-in screen: a navigation host whose controller drives both the action bar and
 * the bottom navigation bar. Its five tab destinations are top-level, so none of them shows an Up
 * arrow. Sign-out lives here because it resets state kept in several places: the activity's view
 * models, shared preferences, and the current customer, store and company. Only then does the
 * launch flow start in a fresh task.
 */
package com.sollalio.pocketsalon.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.NavigationUI
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.launch.LaunchActivity
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import com.sollalio.pocketsalon.viewmodel.LoginViewModel
import com.sollalio.pocketsalon.viewmodel.StoreRepository

/**
 * Hosts the signed-in app: Home, Booking, Products, Cart and More, one tab each, whose screens
 * share the view models held by this activity.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Looked up on each access, so it must not be read before setContentView has added the
     * navigation host.
     */
    private val navController: NavController
        get() = (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val tabs = setOf(R.id.action_home, R.id.action_booking, R.id.action_products, R.id.action_cart, R.id.action_more)
        NavigationUI.setupActionBarWithNavController(this, navController, AppBarConfiguration.Builder(tabs).build())
        NavigationUI.setupWithNavController(findViewById<BottomNavigationView>(R.id.bottomNavigation), navController)
    }

    override fun onSupportNavigateUp() = navController.navigateUp() || super.onSupportNavigateUp()

    /** Signs out: forgets the device, the saved session and the cart, and starts again at the launch. */
    fun requestLogout() {
        ViewModelProviders.of(this).get(LoginViewModel::class.java).unregister()
        // Both repositories remove their saved entries, so a restart cannot restore this session.
        CustomerRepository().clearCustomer()
        StoreRepository().clearStore()
        // The in-memory session is reset too, since clearing preferences alone leaves these
        // current values set.
        Customer.current = Customer()
        Store.current = Store()
        Company.current = Company(null)
        ViewModelProviders.of(this).get(CartViewModel::class.java).clearAll()
        // CLEAR_TASK together with NEW_TASK drops this activity's task, so Back after sign-out
        // does not return to the tabs.
        startActivity(Intent(this, LaunchActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        finish()
    }
}
