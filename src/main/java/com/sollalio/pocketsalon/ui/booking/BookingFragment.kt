/*
 * Shows the customer's booking screen: a swipe-refreshable list of booking items, fed by view
 * models shared with the host activity, whose click callbacks start the booking, rebooking,
 * messaging, calling and check-in flows. The fragment sets the adapter's callbacks and observes
 * the appointments view model; the last booking history it emits is cached in bookData so
 * canCheckIn can test the next appointment. Most flows clear the schedule view model first, then
 * navigate with bundle arguments that carry enum ordinals.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.viewmodel.AppointmentView
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.sollalio.pocketsalon.viewmodel.CartViewModel

import kotlinx.android.synthetic.main.fragment_booking.view.recyclerView
import kotlinx.android.synthetic.main.fragment_booking.view.swipeRefresh

import java.util.Date

import com.sollalio.pocketsalon.viewmodel.HomeViewModel

class BookingFragment : Fragment() {

  private lateinit var viewModel: AppointmentsViewModel

  private lateinit var cartViewModel: CartViewModel

  private lateinit var scheduleViewModel: ScheduleViewModel

  private val adapter: BookLandingAdapter by lazy { BookLandingAdapter() }

  override fun onAttach(context: Context) {
    super.onAttach(context)
    if (context is FragmentActivity) {
      // The view models are scoped to the activity, so other fragments share them; a host that is
      // not a FragmentActivity leaves all three lateinit fields unset, and onViewCreated then
      // throws.
      viewModel = ViewModelProviders.of(context).get(AppointmentsViewModel::class.java)
      cartViewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
      scheduleViewModel = ViewModelProviders.of(context).get(ScheduleViewModel::class.java)
    }
  }

  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    return inflater.inflate(R.layout.fragment_booking, container, false)
  }

  override fun onViewCreated(
    view: View,
    savedInstanceState: Bundle?
  ) {
    super.onViewCreated(view, savedInstanceState)
    requireView().recyclerView.layoutManager = LinearLayoutManager(context)
    requireView().recyclerView.adapter = adapter

    requireView().swipeRefresh.setOnRefreshListener {
      // The spinner is hidden at once because progress is shown through the isLoading observer
      // instead.
      requireView().swipeRefresh.isRefreshing = false
      viewModel.reloadAllData()
    }

    viewModel.bookData.observe(viewLifecycleOwner) {
      bookData = it
    }

    // Only a true value pushes items to the adapter; a null item list is skipped and the old rows
    // stay.
    viewModel.dataSet.observe(viewLifecycleOwner) { loaded ->
      if (loaded) viewModel.allBookingItems
          ?.let { onDataSet(it) }
    }

    // needsUpdate lives on the companion, so one signal reloads every observing fragment.
    AppointmentsViewModel.needsUpdate.observe(viewLifecycleOwner) { update ->
      if (update) viewModel.reloadAllData()
    }

    adapter.onBookNewClicked = {
      scheduleViewModel.clearData()
      findNavController().navigate(R.id.action_book_to_service_selection)
    }

    // A history item whose staff is not available goes to provider selection; otherwise it goes
    // straight to the rebook-visit flow with the same arguments.
    adapter.onHistoryClicked = {
      it.fullName = null
      scheduleViewModel.clearData()
      if (!it.getStaffAvailable()) {
        findNavController().navigate(
            R.id.action_book_to_provider_selection,
            bundleOf(
                "serviceHistory" to it,
                "state" to BookState.Single.ordinal,
                "source" to BookSource.ServiceRebook.ordinal
            )
        )
      } else {
        val args = bundleOf(
            "serviceHistory" to it,
            "state" to BookState.Single.ordinal,
            "source" to BookSource.ServiceRebook.ordinal
        )
        findNavController().navigate(R.id.action_rebook_visit, args)
      }
    }

    adapter.onRebookClicked = {
      it.clearNames()
      scheduleViewModel.clearData()
      scheduleViewModel.setTicketId(it.getTicketId())
      val first = it.firstService()
      val second = it.secondService()
      if (first != null) {
        // Two services give Double and one gives Single; the receiver gets only the ordinal, so
        // reordering BookState changes what it reads.
        val state = (if (second != null) BookState.Double else BookState.Single).ordinal
        val args = bundleOf(
            "primaryService" to first,
            "secondaryService" to second,
            "state" to state,
            "source" to BookSource.VisitRebook.ordinal
        )
        // With no first service the click does nothing, though the names and schedule data are
        // already cleared and the ticket id set.
        findNavController().navigate(R.id.action_rebook_visit, args)
      }
    }

    adapter.bookPopular = {
      val args = bundleOf(
          "service" to it,
          "state" to BookState.Single.ordinal,
          "source" to BookSource.ServiceRebook.ordinal
      )
      findNavController().navigate(R.id.action_book_to_provider_selection, args)
    }

    // A store with no telephone makes this a no-op.
    adapter.phoneClicked = {
      Store.current.telephone?.let { startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$it"))) }
    }

    adapter.onMessageClicked = { staffName, staffId ->
      MessageStaffDialog.create(staffName, staffId, childFragmentManager)
    }

    adapter.checkinClicked = { appt ->
      if (canCheckIn())
        AppointmentsViewModel.checkin(appt) { ticket ->
          cartViewModel.refresh(ticket)
          Toast.makeText(context, "You are now checked in. Please enjoy your service, and visit the My Cart tab to check out when ready.", Toast.LENGTH_SHORT).show()
        }
    }

    viewModel.isLoading.observe(viewLifecycleOwner) {
      if (it) showProgress() else hideProgress()
    }

    viewModel.messageResult.observe(viewLifecycleOwner) {
      // Null messages are ignored.
      it?.let { showMessage(it) }
    }
  }

  // Check-in is only allowed shortly before the next appointment starts
  internal fun canCheckIn(): Boolean {
    // Only the first future appointment's first service is checked, and an empty future list
    // makes first() throw. When any link is null or missing, check-in is refused with no toast.
    bookData?.future?.first()?.services?.firstOrNull()?.takeIf { it.startDate != null }?.let {
      // The window is the one Home offers: from 10 minutes before the start to 5 minutes after.
      if (HomeViewModel(viewModel).canCheckIn(it)) return true
      Toast.makeText(context, "You must be within 10 minutes of your appointment to check in. Please check back soon.", Toast.LENGTH_SHORT).show()
    }
    // Also reached when there is no booking data or no service with a start date.
    return false
  }

  /**
   * Null until bookData first emits, so canCheckIn returns false without a toast before then.
   */
  var bookData: CustomerHistory? = null

  private fun onDataSet(items: List<AppointmentView>) {
    // Replaces the adapter's contents with the full list from the view model.
    adapter.setData(items)
  }
}
