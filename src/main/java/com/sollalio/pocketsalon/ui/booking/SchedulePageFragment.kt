/*
 * Shows one bookable column of timeslots for a staff member and reports taps on them to the host
 * through callback properties. onAttach fetches the activity-scoped ScheduleViewModel, and
 * onViewCreated wires the list, the tap handler and the disclosure button that toggles the
 * sub-header. setAsPrimary or setAsSecondary then subscribes to the matching staff LiveData. A
 * staff emission or a tap runs configureTimeslotsForStaff, which fills selectionMap; its observer
 * pushes the map to the adapter, scrolls, and refreshes the staff header. setAsPrimary,
 * setAsSecondary and setIsVisitRebook call requireView, so they must run after onViewCreated.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.model.Timeslot

class SchedulePageFragment : Fragment() {
    /**
     * Assigned only in onAttach, and only when the host is a FragmentActivity; under any other
     * host, reading it throws UninitializedPropertyAccessException.
     */
    internal lateinit var viewModel: ScheduleViewModel
    /**
     * Stays null until setAsPrimary or setAsSecondary runs; while it is null, setStaffAndService
     * leaves the header untouched.
     */
    private var type: ScheduleType? = null
    /**
     * Latest staff from the observed LiveData; the selectionMap observer reads it to feed the
     * adapter and scroll position.
     */
    private var currentStaff: Staff? = null
    /**
     * The index is -1 when the tap cleared the selection rather than making one.
     */
    var timeslotSelected: ((timeslot: Timeslot, staff: Staff?, selectedIndex: Int) -> Unit)? = null
    /**
     * Holds one Int per timeslot of the current staff; a nonzero entry is the minutes of the
     * selection that fall in that slot.
     */
    private val selectionMap: MutableLiveData<List<Int>> = MutableLiveData()
    /**
     * -1 means no slot is selected; tap handling and scrolling both test for it.
     */
    private var lastSelectedIndex: Int = -1
    var state: BookState = BookState.Single
    /**
     * Created on first use and kept for the fragment's lifetime, so a recreated view reattaches
     * the same adapter.
     */
    private val adapter: ScheduleAdapter by lazy { ScheduleAdapter() }
    /**
     * Flipped on each disclosure tap; decides which colours the button gets.
     */
    internal var isShowingSubMenu = false
    /**
     * Invoked by the sub-header's buttons; while null, those taps do nothing.
     */
    var changeService: (() -> Unit)? = null
    var changeProvider: (() -> Unit)? = null
    var addService: (() -> Unit)? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? FragmentActivity)?.let {
            // Scoping to the activity means every fragment of that activity gets the same
            // ScheduleViewModel and its LiveData.
            viewModel = ViewModelProviders.of(it).get(ScheduleViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_schedule_page, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The blur overlay starts hidden; only setAsSecondary shows it, until a primary slot is
        // chosen.
        requireView().findViewById<ConstraintLayout>(R.id.blur_parent).visibility = View.INVISIBLE

        // The sub-header starts hidden; the disclosure button toggles it later.
        childFragmentManager.findFragmentById(R.id.sub_header)?.let {header->
            if (header.isAdded) {
                childFragmentManager.beginTransaction().hide(header).commit()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.schedule).apply {
            layoutManager = LinearLayoutManager(this@SchedulePageFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.schedule).adapter = this.adapter

        // Tapping the selected slot again clears it: index equals lastSelectedIndex, so the host
        // gets -1. Tapping any other slot moves the selection there. Either way selectionMap is
        // rebuilt for that staff.
        adapter.selectedTimeslot = { timeslot, staff, index ->
            if (index == lastSelectedIndex) {
                lastSelectedIndex = -1
                timeslotSelected?.invoke(timeslot, staff, lastSelectedIndex)
                configureTimeslotsForStaff(staff, lastSelectedIndex)
            } else {
                lastSelectedIndex = index
                timeslotSelected?.invoke(timeslot, staff, lastSelectedIndex)
                configureTimeslotsForStaff(staff, lastSelectedIndex)
            }
        }

        // context!! requires the fragment to be attached; the icon starts grey to match the closed
        // sub-menu.
        requireView().findViewById<ImageButton>(R.id.disclosure_button).drawable.setColorFilter(ContextCompat.getColor(context!!, R.color.disclosureGrey), PorterDuff.Mode.MULTIPLY)
        // Each tap re-binds the sub-header buttons, toggles the sub-header, relabels add_service
        // from viewModel.state, and flips the button colours.
        requireView().findViewById<ImageButton>(R.id.disclosure_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                childFragmentManager.findFragmentById(R.id.sub_header)?.let { header ->

                    if (header is ScheduleSubHeaderFragment) {
                        // Listeners are set on every tap; each set replaces the previous one, so a
                        // button never holds more than one.
                        header.requireView().findViewById<Button>(R.id.change_service)
                            .setOnClickListener {
                                this@SchedulePageFragment.changeService?.invoke()
                            }
                        header.requireView().findViewById<Button>(R.id.change_provider)
                            .setOnClickListener {
                                this@SchedulePageFragment.changeProvider?.invoke()
                            }
                        header.requireView().findViewById<Button>(R.id.add_service)
                            .setOnClickListener {
                                this@SchedulePageFragment.addService?.invoke()
                            }
                    }

                    // Toggles from the header's current visibility; a header that is not added is
                    // left alone.
                    if (header.isAdded) {
                        val transaction = childFragmentManager.beginTransaction()
                        if (header.isVisible) {
                            transaction.hide(header)
                        } else {
                            transaction.show(header)
                        }
                        transaction.commit()
                    }


                }

                // A null state or any other value leaves the labels and buttons as they are.
                when (viewModel.state.value) {
                    BookState.Double -> {
                        childFragmentManager.findFragmentById(R.id.staff_header)
                            ?.let { staffHeader ->

                                if (staffHeader is StaffScheduleHeaderFragment) {

                                }
                            }

                        childFragmentManager.findFragmentById(R.id.sub_header)?.let { header ->
                            (header as? ScheduleSubHeaderFragment)?.let {
                                header.requireView().findViewById<Button>(R.id.add_service)
                                    .setText("Remove Service")
                            }
                        }
                    }
                    BookState.Single -> {
                        childFragmentManager.findFragmentById(R.id.staff_header)
                            ?.let { staffHeader ->

                                (staffHeader as? StaffScheduleHeaderFragment)?.let {
                                    // In Single state the staff header's own disclosure button is
                                    // made visible.
                                    staffHeader.requireView()
                                        .findViewById<ImageButton>(R.id.disclosure_button)
                                        .visibility = View.VISIBLE
                                }
                            }

                        childFragmentManager.findFragmentById(R.id.sub_header)?.let { header ->
                            (header as? ScheduleSubHeaderFragment)?.let {
                                header.requireView().findViewById<Button>(R.id.add_service)
                                    .setText("Add Service")
                            }
                        }
                    }
                    else -> {}
                }

                // Open: white icon on a grey background. Closed: grey icon on the app background.
                this@SchedulePageFragment.isShowingSubMenu = !this@SchedulePageFragment.isShowingSubMenu
                if (this@SchedulePageFragment.isShowingSubMenu) {
                    requireView().findViewById<ImageButton>(R.id.disclosure_button).drawable.setColorFilter(ContextCompat.getColor(context!!, R.color.white), PorterDuff.Mode.MULTIPLY)
                    requireView().findViewById<ImageButton>(R.id.disclosure_button).setBackgroundColor(ContextCompat.getColor(context!!, R.color.disclosureGrey))
                } else {
                    requireView().findViewById<ImageButton>(R.id.disclosure_button).drawable.setColorFilter(ContextCompat.getColor(context!!, R.color.disclosureGrey), PorterDuff.Mode.MULTIPLY)
                    requireView().findViewById<ImageButton>(R.id.disclosure_button).setBackgroundColor(ContextCompat.getColor(context!!, R.color.colorBackground))
                }

            }
        })

        // Bound to the view lifecycle, so it stops when the view is destroyed. With no selection
        // it scrolls to the staff's first available slot, then refreshes the header.
        this.selectionMap.observe(viewLifecycleOwner, Observer {
            adapter.setStaffAndSelectionMapAndLastSelectedIndex(currentStaff, it, lastSelectedIndex)

            if (lastSelectedIndex == -1) {
                currentStaff?.let {
                    requireView().findViewById<RecyclerView>(R.id.schedule)
                        .scrollToPosition(it.firstAvailableIndex)
                }
            }

            setStaffAndService(currentStaff)
        })
    }

    /**
     * Calls requireView, so it must run after onViewCreated. The observer is tied to the view
     * lifecycle.
     */
    fun setAsPrimary() {
        type = ScheduleType.Primary
        // Any change of primary staff resets the selection to -1, clearing the old map, and hides
        // the blur.
        viewModel.primaryStaff.observe(viewLifecycleOwner, Observer<Staff?> { staff ->
            currentStaff = staff
            lastSelectedIndex = -1
            configureTimeslotsForStaff(staff, lastSelectedIndex)
            setStaffAndService(staff)
            requireView().findViewById<ConstraintLayout>(R.id.blur_parent).visibility = View.INVISIBLE
        })
    }

    fun setAsSecondary() {
        type = ScheduleType.Secondary
        // The secondary column stays blurred until hasSelectedPrimary emits true.
        requireView().findViewById<ConstraintLayout>(R.id.blur_parent).visibility = View.VISIBLE
        viewModel.secondaryStaff.observe(viewLifecycleOwner, Observer<Staff?> { staff ->
            currentStaff = staff
            // Unlike the primary column, this keeps lastSelectedIndex, so the current selection is
            // mapped onto the new staff's slots.
            configureTimeslotsForStaff(staff, lastSelectedIndex)
            setStaffAndService(staff)
        })
        viewModel.hasSelectedPrimary.observe(viewLifecycleOwner, Observer {
            if (it) {
                requireView().findViewById<ConstraintLayout>(R.id.blur_parent).visibility = View.INVISIBLE
            } else {
                requireView().findViewById<ConstraintLayout>(R.id.blur_parent).visibility = View.VISIBLE
            }
        })
    }

    fun setIsVisitRebook() {
        // INVISIBLE hides the disclosure button but keeps its layout space.
        requireView().findViewById<ImageButton>(R.id.disclosure_button).visibility = View.INVISIBLE
    }

    /**
     * Picks the service for this column's type and falls back to its service history when there is
     * none; if both are null, the header is unchanged.
     */
    private fun setStaffAndService(staff: Staff?) {
        childFragmentManager.findFragmentById(R.id.staff_header)?.let { header ->
            if (header is StaffScheduleHeaderFragment) {
                when (type) {
                    ScheduleType.Primary -> {
                        viewModel.primaryService?.let {
                            header.setStaffAndService(it, staff)
                        } ?: run {
                            viewModel.primaryHistory?.let {
                                header.setHeaderFromServiceHistory(it, staff)
                            }
                        }
                    }
                    ScheduleType.Secondary -> {
                        viewModel.secondaryService?.let {
                            header.setStaffAndService(it, staff)
                        } ?: run {
                            viewModel.secondaryHistory?.let {
                                header.setHeaderFromServiceHistory(it, staff)
                            }
                        }
                    }
                    else -> {}
                }
            }
        }
    }

    private fun configureTimeslotsForStaff(staff: Staff?, selectedIndex: Int) {
        //Generate a mapping that has the same index/position as the timeslots of the staff,
        //then copy it into a new list and set the lengths covered from the selected index on.
        //If no timeslot is selected the plain mapping from createMappingArrayForStaff is used.

        if (selectedIndex == -1) {
            selectionMap.value = createMappingArrayForStaff(staff!!)
        } else if (staff != null) {
            val existingArray = createMappingArrayForStaff(staff).toMutableList()
            // Example: length 40 with 15-minute slots selected at index 2 gives 15, 15 and 10 at
            // indices 2 to 4. Index 5 stays 0 because remainingLength is then -5. Length beyond
            // the last timeslot is dropped when the loop ends.
            var remainingLength = staff.length
            var currentIndex = selectedIndex
            // Walks forward from the selected slot, consuming the staff's length slot by slot
            // until it runs out. Example: length 45 with 15-minute slots from index 3 records 15,
            // 15, 15 at indices 3, 4, 5, then stops once remainingLength reaches 0.
            staff.timeslots?.forEachIndexed { i, it ->
                if (i == currentIndex) {
                    // A slot with no length counts as 0: it records 0 and consumes nothing, so the
                    // following slot takes the rest.
                    val currentLength = it.length?.toInt() ?: 0
                    // When more length remains than this slot holds, the whole slot length is
                    // recorded; diff is positive in this branch, so only the first branch runs.
                    if (remainingLength > currentLength) {
                        val diff = remainingLength - currentLength
                        if (diff >= 0) {
                            // Replaces the slot's entry, so the list keeps one entry per timeslot.
                            existingArray[currentIndex] = currentLength
                        } else if (diff < currentLength) {
                            existingArray[currentIndex] = Math.abs(diff)
                        }
                    } else if (remainingLength <= currentLength) {
                        // Once remainingLength reaches zero or below, every later slot keeps its
                        // 0.
                        if (remainingLength > 0) {
                            existingArray[currentIndex] = remainingLength
                        }
                    }
                    // Moves in step with the loop index, so every slot from selectedIndex onward
                    // is visited and earlier slots are skipped.
                    currentIndex++
                    remainingLength -= currentLength
                }
            }

            // Setting value notifies the selectionMap observer; LiveData requires this call on the
            // main thread.
            selectionMap.value = existingArray
        }
    }

    /**
     * Gives one zero per timeslot, in timeslot order; if timeslots is null, the list is empty.
     */
    private fun createMappingArrayForStaff(staff: Staff): List<Int> {
        val newArray = mutableListOf<Int>()
        staff.timeslots?.forEach {
            newArray.add(0)
        }
        return newArray
    }
}
