/*
 * Drives the booking schedule screen. It limits a calendar by the current store's settings and
 * turns navigation arguments into state on an activity-scoped ScheduleViewModel. It also wires a
 * primary and a secondary SchedulePageFragment, plus a ContinueFragment, to that model. Page
 * callbacks write timeslots and staff into the model's scheduling object and call validate; the
 * isValidForBooking result then shows or hides the continue fragment. The continue button passes
 * the scheduling to CartViewModel.createOrUpdate and navigates based on the returned code. The
 * view models must be fetched in onAttach before onViewCreated reads them.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController

import com.prolificinteractive.materialcalendarview.CalendarDay
import com.prolificinteractive.materialcalendarview.CalendarMode
import com.prolificinteractive.materialcalendarview.MaterialCalendarView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.extensions.toDate
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.viewmodel.CartViewModel

import org.threeten.bp.LocalDate

import timber.log.Timber

class ScheduleFragment : Fragment() {

    /**
     * Taken from the host activity's ViewModelProviders, so it is shared with other fragments of
     * that activity and keeps its data across navigation until clearData is called.
     */
    lateinit var viewModel: ScheduleViewModel
    lateinit var cartViewModel: CartViewModel
    /**
     * Tracks which calendar display mode is active; the mode button flips it.
     */
    private var isWeekMode = true
    /**
     * Copy of viewModel.state, set by the state observer; the page callbacks branch on it and the
     * continue bundle sends its ordinal.
     */
    var currentState: BookState = BookState.Single
    /**
     * Day the calendar has selected. It starts as today, Store settings adjust it in
     * onViewCreated, and calendar taps replace it. Every view model call that takes a date
     * converts it with toDate.
     */
    private var selectedDate: LocalDate = LocalDate.now()

    /**
     * Both view models are set only when the context is a FragmentActivity, because they are
     * scoped to the activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(ScheduleViewModel::class.java)
            cartViewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_schedule, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //default selected date
        if (Store.current.defaultWeeks > 0) {
            // For example, with defaultWeeks = 2 the calendar opens two weeks from today.
            selectedDate = LocalDate.now().plusWeeks(Store.current.defaultWeeks)
        }
        //minimum date what is shown on calendar
        var calendarMinDate = LocalDate.now().plusDays(1)
        // When same-day booking is not allowed and no defaultWeeks offset is set above, the
        // selection starts tomorrow.
        if (Store.current.todayOk) {
            // With todayOk, today becomes selectable and selectedDate stays today unless
            // defaultWeeks moved it.
            calendarMinDate = LocalDate.now()
        } else if (Store.current.defaultWeeks <= 0) {
            //start selection point as 1 day ahead
            selectedDate = LocalDate.now().plusDays(1)
        }
        //maximum date which can be booked
        var calendarMaxDate: LocalDate? = null
        // For example, weeksOut = 8 caps booking at today plus 56 days; zero or less leaves the
        // maximum null, and that null is passed to setMaximumDate.
        if (Store.current.weeksOut>0){
            calendarMaxDate = LocalDate.now().plusWeeks(Store.current.weeksOut)
        }

        if (arguments != null) {
            // getInt reads a missing "state" key as 0; any value other than Single's ordinal is
            // treated as Double.
            val stateInt = arguments!!.getInt("state")
            viewModel.state.value =
                if (stateInt == BookState.Single.ordinal) BookState.Single else BookState.Double
            // Each child page keeps its own state field, so the argument's state is pushed into
            // both pages directly as well as into the view model.
            childFragmentManager.findFragmentById(R.id.primary_book).let {
                if (it is SchedulePageFragment) {
                    it.state = if (stateInt == BookState.Single.ordinal) BookState.Single else BookState.Double
                }
            }

            childFragmentManager.findFragmentById(R.id.secondary_book).let {
                if (it is SchedulePageFragment) {
                    it.state = if (stateInt == BookState.Single.ordinal) BookState.Single else BookState.Double
                }
            }
        }

        if (arguments != null) {
            // A missing key reads as 0. A value matching no BookSource ordinal leaves
            // currentSource as it already was in the shared view model.
            val sourceInt = arguments!!.getInt("source")
            //set the viewmodel source value
            if (sourceInt == BookSource.New.ordinal) {
                viewModel.currentSource = BookSource.New
            } else if (sourceInt == BookSource.ServiceRebook.ordinal) {
                viewModel.currentSource = BookSource.ServiceRebook
            } else if (sourceInt == BookSource.VisitRebook.ordinal) {
                viewModel.currentSource = BookSource.VisitRebook
            } else if (sourceInt == BookSource.Edit.ordinal) {
                viewModel.currentSource = BookSource.Edit
            }

            arguments?.let {

                // As with the source, a value matching no EditType ordinal leaves mostRecentEdit
                // unchanged, so an earlier edit type can carry over.
                val editTypeInt = it.getInt("editType")

                if (editTypeInt == EditType.NewBooking.ordinal) {
                    viewModel.mostRecentEdit = EditType.NewBooking
                } else if (editTypeInt == EditType.AddService.ordinal) {
                    viewModel.mostRecentEdit = EditType.AddService
                } else if (editTypeInt == EditType.RemoveService.ordinal) {
                    viewModel.mostRecentEdit = EditType.RemoveService
                }
            }

            // Passes the source as an ordinal, which the helper compares against BookSource
            // ordinals again; this must run after currentSource and mostRecentEdit are set above.
            getArgumentsForSourceAndEditType(
                viewModel.currentSource.ordinal,
                viewModel.mostRecentEdit
            )
        }

        // Validates once after the argument data is loaded; the isValidForBooking observer
        // registered below still receives the latest result.
        viewModel.validate()

        (childFragmentManager.findFragmentById(R.id.primary_book) as? SchedulePageFragment)?.setAsPrimary()
        (childFragmentManager.findFragmentById(R.id.secondary_book) as? SchedulePageFragment)?.setAsSecondary()
        (childFragmentManager.findFragmentById(R.id.continue_button) as? ContinueFragment)?.let { continueFragment ->
            continueFragment.requireView().findViewById<Button>(R.id.continue_main_button)
                .setOnClickListener {

                    // Built inside the click handler, so it carries the state in force when the
                    // button is pressed.
                    val bundle = bundleOf(
                        "state" to currentState.ordinal
                    )

                    // Each click adds another observer to the LiveData returned by createOrUpdate,
                    // tied to the view lifecycle. Code 0 shows an error, 1 opens confirmation and
                    // 2 reports success and returns to the booking destination; other codes do
                    // nothing.
                    cartViewModel.createOrUpdate(viewModel.scheduling).observe(viewLifecycleOwner, Observer {
                        if (it == 0) {
                            showMessage("Error creating Order")
                        } else if (it == 1) {
                            // Clearing before navigating means the shared view model starts empty
                            // the next time this screen is built.
                            viewModel.clearData()
                            findNavController().navigate(
                                R.id.action_schedule_to_confirmation,
                                bundle
                            )
                        } else if (it == 2) {
                            showMessage("Order successfully placed.")
                            viewModel.clearData()
                            // With inclusive false, the action_booking destination stays on the
                            // back stack and everything above it is removed.
                            findNavController().popBackStack(R.id.action_booking, false)
                        }
                    })
                }
        }

        // Registered after state.value was set from arguments. LiveData delivers the latest value
        // to a newly active observer, so the initial state still decides whether the secondary
        // page is visible.
        viewModel.state.observe(viewLifecycleOwner, Observer { bookState ->

            currentState = bookState
            // The fragment copy and the view model copy are kept in step here; addService and
            // timeslotSelected read currentState.
            viewModel.currentState = bookState

            when (bookState) {
                BookState.Single -> {
                    childFragmentManager.findFragmentById(R.id.secondary_book)?.let { fragment ->
                        if (fragment.isAdded)
                            // The transaction runs only while the page is added; commit is
                            // asynchronous, so the hide happens after this callback returns.
                            childFragmentManager.beginTransaction().hide(fragment).commit()
                    }
                }

                BookState.Double -> {
                    childFragmentManager.findFragmentById(R.id.secondary_book)?.let { fragment ->
                        if (fragment.isAdded)
                            childFragmentManager.beginTransaction().show(fragment).commit()
                    }
                }
            }
        })

        // When loading ends, the continue fragment is hidden whatever its validity; only a later
        // true from isValidForBooking shows it again.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it) {
                showProgress()
            } else {
                hideProgress()
                if (childFragmentManager.findFragmentById(R.id.continue_button) is ContinueFragment) {
                    childFragmentManager.beginTransaction()
                        .hide(childFragmentManager.findFragmentById(R.id.continue_button)!!)
                        .commit()
                }
            }
        })

        //build listeners for the two book views
        //for primary view
        (childFragmentManager.findFragmentById(R.id.primary_book) as? SchedulePageFragment)?.let {
            // Opens service selection with no arguments.
            it.changeService = {
                findNavController().navigate(R.id.action_schedule_to_service_selection)
            }
            // Sends primaryServiceId under "serviceId" to the provider screen.
            it.changeProvider = {
                val bundle = bundleOf(
                    "serviceId" to viewModel.primaryServiceId
                )
                findNavController().navigate(R.id.action_schedule_to_provider, bundle)
            }
            // The same callback acts in two ways: in Single it starts an AddService edit, in
            // Double it removes the primary booking for selectedDate.
            it.addService = {

                if (currentState == BookState.Single) {
                    viewModel.currentSource = BookSource.Edit
                    val bundle = bundleOf(
                        "editType" to EditType.AddService.ordinal,
                        "source" to BookSource.Edit.ordinal
                    )
                    findNavController().navigate(
                        R.id.action_schedule_to_service_selection,
                        bundle
                    )
                } else {
                    viewModel.removePrimary(selectedDate.toDate())
                }
            }
            // A modifier of -1 clears primaryTimeslot, but the timeslot and modifier are still
            // passed to scheduling. In Double, secondary availability is refreshed only when a
            // provider is given, with a null time sent as ""; only Single validates here.
            it.timeslotSelected = { timeslot, serviceProvider, modifier ->

                if (modifier == -1) {
                    viewModel.primaryTimeslot = null
                } else {
                    viewModel.primaryTimeslot = timeslot
                }

                viewModel.scheduling.setPrimaryTimeslot(timeslot, modifier, selectedDate.toDate())

                if (currentState == BookState.Double) {

                    //update suggested staff for secondary
                    serviceProvider?.let { staff ->
                        viewModel.updateSecondaryBookAvailabilityForSelectedTimeslotAndStaff(
                            timeslot.getTime() ?: "",
                            staff,
                            modifier
                        )
                    }
                } else {
                    //check if now is valid for booking
                    viewModel.validate()
                }
            }
        }

        //for secondary view
        (childFragmentManager.findFragmentById(R.id.secondary_book) as? SchedulePageFragment)?.let {
            // Same navigation as the primary page's changeService.
            it.changeService = {
                findNavController().navigate(R.id.action_schedule_to_service_selection)
            }
            // Same as the primary page but sends secondaryServiceId.
            it.changeProvider = {
                val bundle = bundleOf(
                    "serviceId" to viewModel.secondaryServiceId
                )
                findNavController().navigate(R.id.action_schedule_to_provider, bundle)
            }
            // In Single this starts an AddService edit; in Double it removes the secondary booking
            // for selectedDate.
            it.addService = {
                if (currentState == BookState.Single) {
                    // The bundle reads currentSource back, so it holds Edit's ordinal, the same as
                    // the primary page's callback.
                    viewModel.currentSource = BookSource.Edit
                    val bundle = bundleOf(
                        "editType" to EditType.AddService.ordinal,
                        "source" to viewModel.currentSource.ordinal
                    )
                    findNavController().navigate(
                        R.id.action_schedule_to_service_selection,
                        bundle
                    )
                } else {
                    viewModel.removeSecondary(selectedDate.toDate())
                }
            }
            // The provider is stored before the modifier check, so a -1 deselect still overwrites
            // secondaryServiceProvider. Both branches then validate.
            it.timeslotSelected = { timeslot, serviceProvider, modifier ->
                viewModel.secondaryServiceProvider = serviceProvider
                viewModel.scheduling.setSecondaryTimeslot(timeslot, modifier, selectedDate.toDate())
                if (modifier == -1) {
                    viewModel.secondaryTimeslot = null
                    viewModel.validate()
                } else {
                    viewModel.secondaryTimeslot = timeslot
                    viewModel.validate()
                }
            }
        }

        // Restart empties the shared view model and returns to the action_booking destination, as
        // a successful order does.
        requireView().findViewById<Button>(R.id.restart_button).setOnClickListener {
            viewModel.clearData()
            findNavController().popBackStack(R.id.action_booking, false)
        }

        // Marks the starting day chosen above as selected before the calendar's bounds are
        // applied.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).setDateSelected(
            CalendarDay.from(selectedDate), true
        )

        // Starts in week mode to match isWeekMode = true, using the bounds computed from Store
        // settings.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView).state().edit()
            .setCalendarDisplayMode(CalendarMode.WEEKS)
            .setMinimumDate(calendarMinDate)
            .setMaximumDate(calendarMaxDate)
            .commit()

        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)
            .setHeaderTextAppearance(R.style.CalendarHeaderText)
        // The button's label names the mode a press will switch to, not the current one.
        requireView().findViewById<Button>(R.id.mode_button)
            .setOnClickListener {
                if (isWeekMode) {
                    isWeekMode = false
                    requireView().findViewById<Button>(R.id.mode_button).text = "Week"
                    requireView().findViewById<MaterialCalendarView>(R.id.calendarView)
                        .state().edit()
                        .setCalendarDisplayMode(CalendarMode.MONTHS)
                        .commit()
                } else {
                    isWeekMode = true
                    requireView().findViewById<Button>(R.id.mode_button).text = "Month"
                    requireView().findViewById<MaterialCalendarView>(R.id.calendarView)
                        .state().edit()
                        .setCalendarDisplayMode(CalendarMode.WEEKS)
                        .commit()
                }
            }
        // Later page callbacks use selectedDate as their date, and the view model is told the new
        // date here; the selected flag is not checked.
        requireView().findViewById<MaterialCalendarView>(R.id.calendarView)
            .setOnDateChangedListener { widget, date, selected ->
                selectedDate = date.date
                viewModel.updateDate(date.date.toDate())
            }

        // Shows or hides the continue fragment only when it is a ContinueFragment; this and the
        // loading observer both drive its visibility.
        viewModel.isValidForBooking.observe(viewLifecycleOwner, Observer {
            if (it) {
                if (childFragmentManager.findFragmentById(R.id.continue_button) is ContinueFragment) {
                    childFragmentManager.beginTransaction()
                        .show(childFragmentManager.findFragmentById(R.id.continue_button)!!)
                        .commit()
                }
            } else {
                if (childFragmentManager.findFragmentById(R.id.continue_button) is ContinueFragment) {
                    childFragmentManager.beginTransaction()
                        .hide(childFragmentManager.findFragmentById(R.id.continue_button)!!)
                        .commit()
                }
            }
        })
    }

    /**
     * Only logs.
     */
    override fun onResume() {
        super.onResume()
        Timber.d("onResumed: check for updated staff or service")
    }

    /**
     * Loads the booking data that goes with the given source from the arguments into the view
     * model, using selectedDate as the day.
     */
    private fun getArgumentsForSourceAndEditType(sourceType: Int, editType: EditType?) {

        if (sourceType == BookSource.New.ordinal) {
            // If "primaryService" is a Department.Service, a Staff under "staff" is required,
            // since the plain cast throws without it. Otherwise a Staff alone only updates the
            // primary staff.
            arguments?.let {
                val primaryService = it.getSerializable("primaryService")
                if (primaryService is Department.Service) {
                    val staff = arguments?.getSerializable("staff") as Staff
                    viewModel.setPrimaryStaffAndService(staff, primaryService, selectedDate.toDate())
                } else (it.getSerializable("staff") as? Staff)?.let { staff ->
                    // Back from Change Provider: the same service with the staff member chosen.
                    viewModel.updatePrimaryStaff(staff)
                }
            }
        } else if (sourceType == BookSource.ServiceRebook.ordinal) {

            arguments?.let {

                // The history entry is removed after it is read, even when it is not a
                // History.Service. This keeps a rebuilt view, using the same arguments, from
                // applying it again.
                it.getSerializable("serviceHistory")?.let {
                    if (it is History.Service) {
                        val staff =
                            arguments?.getSerializable("staff") as? Staff
                        viewModel.setPrimary(it, selectedDate.toDate(), staff)
                    }
                    arguments?.remove("serviceHistory")
                }

                // Checked after the history, so when both are present both setPrimary and
                // setPrimaryStaffAndService run, in that order.
                val primaryService = it.getSerializable("primaryService")
                if (primaryService is Department.Service) {
                    val staff = arguments?.getSerializable("staff") as Staff
                    viewModel.setPrimaryStaffAndService(staff, primaryService, selectedDate.toDate())
                }
            }
        } else if (sourceType == BookSource.VisitRebook.ordinal) {
            (childFragmentManager.findFragmentById(R.id.primary_book) as? SchedulePageFragment)?.setIsVisitRebook()
            (childFragmentManager.findFragmentById(R.id.secondary_book) as? SchedulePageFragment)?.setIsVisitRebook()

            // For a visit rebook, "primaryService" holds a History.Service, not a
            // Department.Service. The secondary entry may be null, and nothing is loaded without a
            // primary.
            arguments?.let {
                val primaryHistory = it.getSerializable("primaryService") as? History.Service
                val secondaryHistory = arguments?.getSerializable("secondaryService") as? History.Service

                if (primaryHistory != null) {
                    viewModel.setPrimaryAndSecondaryHistory(primaryHistory, secondaryHistory, selectedDate.toDate())
                }
            }
        } else if (sourceType == BookSource.Edit.ordinal) {
            // Only AddService loads data. Both casts require their arguments, and the service
            // under "primaryService" becomes the secondary booking.
            if (editType == EditType.AddService) {
                val staff = arguments?.getSerializable("staff") as Staff
                val primaryService = arguments?.getSerializable("primaryService") as Department.Service
                viewModel.setSecondaryStaffAndService(staff, primaryService, selectedDate.toDate())
            }
        }
    }
}
