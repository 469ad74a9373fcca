/*
 * Lets the user find stores by typing, by current location, or, for flavors other than
 * "pocketsalon", by an automatic search for Company.current, then moves to the next screen once a
 * store is picked. When the view is created it checks Google Play Services, checks location
 * availability for the "pocketsalon" flavor, and then wires up the view. Searches go through
 * LoginViewModel, whose foundStores and error LiveData drive the list, the no-stores text and the
 * progress indicator. Location work needs coarse location permission: if it is missing, a request
 * is made and the permission result re-runs the availability check, which shows or hides the
 * location button.
 */
package com.sollalio.pocketsalon.ui.launch

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationServices
import com.sollalio.pocketsalon.BuildConfig
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.viewmodel.LoginViewModel
import timber.log.Timber

class StoreSearchFragment : Fragment(), StoreRecyclerViewAdapter.OnListFragmentInteractionListener {

    /**
     * Set in onAttach only when the host is a FragmentActivity; otherwise it stays null and the
     * safe calls below skip location work without any message.
     */
    private var fusedLocationClient : FusedLocationProviderClient? = null
    /**
     * Lazy, so the fragment-scoped ViewModel is fetched on first use, which happens in updateUI.
     */
    private val viewModel : LoginViewModel by lazy {
        ViewModelProviders.of(this).get(LoginViewModel::class.java)
    }

    /**
     * Nothing in this class resets the flag, so the Play Services dialog is offered at most once
     * per fragment instance.
     */
    private var showingGoogleDialog = false
    /**
     * GOOGLE_PLAY_REQUEST_CODE is matched in onActivityResult; LOCATION_PERMISSION_REQUEST_CODE is
     * only passed to requestPermissions, because the result handler checks permission names
     * instead.
     */
    private val GOOGLE_PLAY_REQUEST_CODE = 42
    private val LOCATION_PERMISSION_REQUEST_CODE = 43

    override fun onAttach(context: Context) {
        super.onAttach(context)

        if (context is FragmentActivity) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context)
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_store_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        checkGooglePlayServices()

        // Only this flavor shows the search field, so only it needs the location button checked up
        // front.
        if (BuildConfig.FLAVOR == "pocketsalon") {
            checkLocationAvailability()
        }

        updateUI(view)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The request code is not checked: any grant of coarse location re-runs the availability
        // check. For example, permissions [COARSE] with grants [GRANTED] runs it, while a denial
        // does nothing and leaves the button as laid out.
        for ( (i, p) in permissions.withIndex()) {
            if (p == android.Manifest.permission.ACCESS_COARSE_LOCATION && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                checkLocationAvailability()
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Outcome of the Play Services dialog: RESULT_OK re-checks location, and any other result
        // hides the location button.
        if (requestCode == GOOGLE_PLAY_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                checkLocationAvailability()
            } else {
                requireView().findViewById<ImageButton>(R.id.buttonLocation).visibility = View.GONE
            }
        }
    }

    private fun updateUI(view: View) {
        val layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager

        // Other flavors hide the search field (INVISIBLE still keeps its space) and search right
        // away with Company.current.
        if (BuildConfig.FLAVOR != "pocketsalon") {
            requireView().findViewById<TextView>(R.id.textHeader).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.editGroup).visibility = View.INVISIBLE

            viewModel.searchStores(Company.current)
        } else {
            requireView().findViewById<TextView>(R.id.textHeader).visibility = View.INVISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.editGroup).visibility = View.VISIBLE
        }

        // Every text change starts a new search with the current text.
        requireView().findViewById<EditText>(R.id.editText).doOnTextChanged {
            viewModel.searchStores(it)
        }

        // A null list only hides progress. An empty list swaps the RecyclerView for the no-stores
        // text, and each non-null list gets a fresh adapter.
        viewModel.foundStores.observe(viewLifecycleOwner, Observer { stores: List<Store>? ->
            hideProgress()

            stores?.let {
                if (stores.isEmpty()) {
                    requireView().findViewById<TextView>(R.id.text_no_stores).visibility = View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.text_no_stores).visibility = View.INVISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                }

                val adapter = StoreRecyclerViewAdapter(stores, this)
                // swapAdapter keeps the RecyclerView's view pool for the new adapter instead of
                // resetting it as setAdapter does.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).swapAdapter(adapter, false)
            }
        })
        // Any error hides the list and shows the no-stores text, and a message is shown only when
        // the error string is non-null.
        viewModel.error.observe(viewLifecycleOwner, Observer { err: String? ->
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.INVISIBLE
            requireView().findViewById<TextView>(R.id.text_no_stores).visibility = View.VISIBLE

            hideProgress()
            err?.let {
                showMessage(err)
            }
        })

        requireView().findViewById<ImageButton>(R.id.buttonLocation).setOnClickListener {
            dispatchLocationUpdate()
        }
    }

    /**
     * Keeps the choice in the shared Store.current before navigating, so the next screen can read
     * it from there.
     */
    override fun onListFragmentInteraction(item: Store) {
        Store.current = item
        NavHostFragment.findNavController(this).navigate(R.id.action_store_to_create)
    }

    /**
     * Returns true only when the permission is already granted. Otherwise it fires the request,
     * even when context is null, and returns false so callers stop; the flow then resumes in
     * onRequestPermissionsResult.
     */
    private fun checkLocationPermission(): Boolean {

        context?.let { c ->
            if (ContextCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                return true
            }
        }

        requestPermissions(arrayOf(android.Manifest.permission.ACCESS_COARSE_LOCATION), LOCATION_PERMISSION_REQUEST_CODE)

        return false
    }

    private fun dispatchLocationUpdate() {
        if (!checkLocationPermission()) {
            return
        }

        // Uses the last known location. A null result, such as when no fix is cached, shows an
        // error instead of searching, and progress is shown only when a search actually starts.
        fusedLocationClient?.lastLocation?.addOnSuccessListener { location: Location? ->
            location?.let {
                showProgress("Looking for nearby Salons.")
                viewModel.searchStores(location)
            } ?: run {
                showMessage("Error getting current location.")
            }
        }
    }

    private fun checkLocationAvailability() {
        if (!checkLocationPermission()) {
            return
        }

        // Only the success listener is attached, so a failed task leaves the button's visibility
        // unchanged.
        fusedLocationClient?.locationAvailability?.addOnSuccessListener { locationAvailability: LocationAvailability ->
            if (locationAvailability.isLocationAvailable) {
                requireView().findViewById<ImageButton>(R.id.buttonLocation).visibility = View.VISIBLE
            } else {
                requireView().findViewById<ImageButton>(R.id.buttonLocation).visibility = View.GONE
            }
        }
    }

    /**
     * Has three outcomes: SUCCESS only logs, a resolvable error shows the system dialog once, and
     * an unresolvable error hides the location button and shows the error text.
     */
    private fun checkGooglePlayServices() {
        val gmsAvailability = GoogleApiAvailability.getInstance()
        val statusCode = gmsAvailability.isGooglePlayServicesAvailable(activity)

        if (statusCode != ConnectionResult.SUCCESS) {
            // A resolvable error shows the system dialog, whose outcome comes back to this
            // fragment through GOOGLE_PLAY_REQUEST_CODE.
            if (gmsAvailability.isUserResolvableError(statusCode)) {
                if (!showingGoogleDialog) {
                    showingGoogleDialog = true
                    // getErrorDialog may return null, in which case nothing is shown even though
                    // the flag is already set.
                    gmsAvailability.getErrorDialog(this, statusCode, GOOGLE_PLAY_REQUEST_CODE)?.show()
                } else {
                    Timber.d("Google Play Services check returned early. Going ahead anyway.")
                }
            } else {
                requireView().findViewById<ImageButton>(R.id.buttonLocation).visibility = View.GONE
                showMessage("Google Play Services Error: ${gmsAvailability.getErrorString(statusCode)}")
            }

        } else {
            Timber.d("Google Play Services good to go")
        }
    }
}
