/*
 * Shows a home feed of the customer's appointments in a list, with pull-to-refresh, check-in and
 * staff messaging. On attach it gets view models scoped to the host activity for appointments,
 * cart and products, and starts loading order, ticket and product data. Once the view exists,
 * booking data from the appointments view model is passed to a HomeViewModel, and the feed that
 * comes back fills the adapter. Loading, error and message streams drive the progress indicator,
 * toasts and messages. A check-in tap first tests the appointment's earliest time, then checks in
 * and hands the returned ticket to the cart.
 */
package com.sollalio.pocketsalon.ui.home

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.ui.booking.MessageStaffDialog
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.HomeViewModel
import com.sollalio.pocketsalon.viewmodel.ProductsViewModel
import com.sollalio.pocketsalon.viewmodel.StoreRepository
import kotlinx.android.synthetic.main.fragment_home.view.*

class HomeFragment : Fragment() {

    private lateinit var cartViewModel: CartViewModel
    // Holds the latest value pushed by appointmentsViewModel.bookData; it stays null until that
    // LiveData emits.
    private var bookData: CustomerHistory? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The lateinit view models below are only set when the host is a FragmentActivity, and
        // onViewCreated reads them unconditionally.
        if (context is FragmentActivity) {
            StoreRepository().updateStore()

            // Getting the view models through the activity shares one instance with the activity's
            // other fragments.
            appointmentsViewModel = ViewModelProviders.of(context).get(AppointmentsViewModel::class.java)

            cartViewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
            cartViewModel.loadCurrentOrder()
            cartViewModel.loadCurrentTicket()

            productsViewModel = ViewModelProviders.of(context).get(ProductsViewModel::class.java)
            ProductsViewModel.loadProducts()
        }
    }

    private lateinit var appointmentsViewModel: AppointmentsViewModel
    private lateinit var productsViewModel: ProductsViewModel
    // Lazy, so it is built on first use in onViewCreated, after onAttach has set
    // appointmentsViewModel.
    private val viewModel: HomeViewModel by lazy {
        HomeViewModel(appointmentsViewModel)
    }
    private val adapter: HomeAdapter by lazy {
        HomeAdapter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Observers are tied to viewLifecycleOwner, so a recreated view replaces the earlier
        // registrations instead of adding to them.
        appointmentsViewModel.bookData.observe(viewLifecycleOwner, Observer {
            // Each new booking snapshot rebuilds the feed, and the result comes back through
            // viewModel.feed.
            bookData = it
            viewModel.loadFeed(it)
        })

        viewModel.feed.observe(viewLifecycleOwner, Observer {
            adapter.updateFeed(it)
            // Stops the swipe spinner once fresh feed data arrives.
            requireView().swipeRefresh.isRefreshing = false
        })

        requireView().swipeRefresh.setOnRefreshListener {
            // The spinner is cleared right away, and isLoading drives the progress indicator
            // during the reload instead.
            requireView().swipeRefresh.isRefreshing = false
            appointmentsViewModel.reloadAllData()
        }

        AppointmentsViewModel.needsUpdate.observe(viewLifecycleOwner, Observer {
            // Only true values trigger a reload, so emitting false does nothing.
            if (it) {
                appointmentsViewModel.reloadAllData()
            }
        })

        AppointmentsViewModel.error.observe(viewLifecycleOwner, Observer {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
        })

        appointmentsViewModel.isLoading.observe(viewLifecycleOwner, Observer { isLoading ->
            if (isLoading) {
                showProgress()
            } else {
                hideProgress()
            }
        })

        appointmentsViewModel.messageResult.observe(viewLifecycleOwner, Observer {
            // Null results are skipped, so clearing messageResult shows nothing.
            it?.let {
                showMessage(it)
            }
        })

        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        requireView().recyclerView.adapter = adapter

        adapter.checkinClicked = { appointment ->
            if (canCheckIn(appointment)) {
                AppointmentsViewModel.checkin(appointment){ ticket ->
                    cartViewModel.refresh(ticket)
                    Toast.makeText(
                        context,
                        "You are now checked in. Please enjoy your service, and visit the My Cart tab to check out when ready.",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
        adapter.onMessageClicked = { staffName, staffId ->
            MessageStaffDialog.create(staffName, staffId, childFragmentManager)
        }
    }

    // Returns true only when the appointment has an earliest time that viewModel.canCheckIn
    // accepts. When earliest is null it returns false without any toast. When the time is rejected
    // it shows the timing toast and then returns false.
    fun canCheckIn(appointment: Appointment): Boolean {

        appointment.earliest?.let { earliest ->
            if (viewModel.canCheckIn(earliest)) {
                return true
            } else {
                Toast.makeText(
                    context,
                    "You must be within 10 minutes of your appointment to check in. Please check back soon.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        return false
    }

    override fun onDestroyView() {
        // Hides any progress still showing so it does not outlive the view if loading is cut
        // short.
        hideProgress()
        super.onDestroyView()
    }
}
