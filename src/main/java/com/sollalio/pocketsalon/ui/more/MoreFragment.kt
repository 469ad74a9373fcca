/*
 * Builds the More screen, which shows a menu list and header lines for the app, the signed-in
 * customer, the current store and the reward balance. The reward row and the progress indicator
 * follow LiveData from MoreViewModel. Row clicks arrive through the adapter's onPositionClicked
 * callback and lead to navigation, the system settings screen or a logout request.
 */
package com.sollalio.pocketsalon.ui.more

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.html
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.MainActivity
import kotlinx.android.synthetic.main.fragment_more.view.*
import timber.log.Timber

class MoreFragment: Fragment() {

    val viewModel = MoreViewModel()

    private val adapter: MoreAdapter by lazy { MoreAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.adapter = adapter
        requireView().pocketSalonIdView.text = getString(R.string.info_app,getString(R.string.app_name),  "v1.0.44")
        // These lines are filled once here and do not update if Customer.current or Store.current
        // changes while the view exists.
        requireView().loggedInAs.html =  getString(R.string.info_user, Customer.current.fullName) 
        requireView().loggedInAt.html = getString(R.string.info_store, Store.current.name) 
        viewModel.balance.observe(this, Observer {
            // Only a positive point count shows the row. Zero or a negative count hides it with
            // INVISIBLE, which keeps its layout space so the views below do not shift.
            if (it.rewardPoints > 0) {
                requireView().rewards.visibility = View.VISIBLE
                requireView().rewards.html = getString(R.string.info_point_balance, it.rewardPoints)
            } else {
                requireView().rewards.visibility = View.INVISIBLE
            }
        })

        viewModel.isLoading.observe(this, Observer {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        })


        // The clicked position is compared against MoreViewType ordinals, so the adapter's rows
        // must appear in the same order as the enum. For example, a click at position
        // ChangeSalon.ordinal opens the change-salon screen.
        adapter.onPositionClicked = { index ->

            if (index == MoreAdapter.MoreViewType.SalonInformation.ordinal) {
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_moreFragment_to_salonInfo_fragment)
            } else if (index == MoreAdapter.MoreViewType.MyDetails.ordinal) {
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_moreFragment_to_myDetails_fragment)
            } else if (index == MoreAdapter.MoreViewType.MyUpcomingAppointments.ordinal) {
                NavHostFragment.findNavController(this)
                        .navigate(R.id.action_moreFragment_to_myUpcoming_fragment)
            } else if (index == MoreAdapter.MoreViewType.MyHistory.ordinal) {
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_moreFragment_to_myHistory_fragment)
            } else if (index == MoreAdapter.MoreViewType.ChangeSalon.ordinal) {
                NavHostFragment.findNavController(this)
                    .navigate(R.id.action_moreFragment_to_changeSalon_fragment)
            } else if (index == MoreAdapter.MoreViewType.AppSettings.ordinal) {
                goToSettings()
            } else if (index == MoreAdapter.MoreViewType.SignOut.ordinal) {
                requestLogout()
            } else {
                // A position that matches no handled ordinal is only logged and does nothing else.
                Timber.d("index out of bounds")
            }
        }
    }


    private fun goToSettings() {
        // Opens the system app details screen for this app, which is identified by a package: URI
        // built from the host activity's package name.
        val myAppSettings = Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        myAppSettings.data = Uri.parse("package:" + activity?.packageName)
        startActivity(myAppSettings)
    }

    /**
     * If the host is not a MainActivity or the fragment is detached, the safe cast yields null and
     * no logout happens.
     */
    private fun requestLogout() {
        (activity as? MainActivity)?.requestLogout()
    }

}
