/*
 * Lists the future appointments held by an AppointmentsViewModel scoped to the host activity, with
 * one sectioned-list section per appointment. The view model is fetched in onAttach so that it
 * exists before onViewCreated subscribes to its LiveData with the view lifecycle as owner. Each
 * bookData emission copies the future list and rebuilds every section in onDataSet, which switches
 * between the list and a zero-state label. Loading flags drive the progress indicator, non-null
 * message results are shown as messages, and a true needsUpdate flag triggers a full reload.
 */
package com.sollalio.pocketsalon.ui.more

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.ui.booking.MessageStaffDialog
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import kotlinx.android.synthetic.main.fragment_more_my_upcoming.*
import kotlinx.android.synthetic.main.fragment_more_my_upcoming.view.*

class MoreMyUpcomingFragment : Fragment() {
    // Held by the fragment rather than the view, so one adapter outlives view recreation;
    // onDataSet clears its sections before each rebuild.
    private val adapter by lazy {
        SectionedRecyclerViewAdapter()
    }

    // Replaced as a whole on each bookData emission and never edited in place; an empty list
    // selects the zero-state branch.
    private var appointments = ArrayList<Appointment>()
    private lateinit var viewModel: AppointmentsViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? FragmentActivity)?.let {
            viewModel = ViewModelProviders.of(it).get(AppointmentsViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_more_my_upcoming, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The label starts hidden, and only onDataSet shows it, once an emission with no future
        // appointments arrives.
        view.findViewById<TextView>(R.id.zero_state_label).visibility = View.INVISIBLE

        viewModel.bookData.observe(viewLifecycleOwner) {
            // orEmpty turns a null future list into an empty one, so onDataSet takes the
            // zero-state branch. The ArrayList constructor copies the elements, so this fragment's
            // list is separate from the emitted one.
            appointments = ArrayList(it.future.orEmpty())
            onDataSet()
        }

        viewModel.isLoading.observe(viewLifecycleOwner) {
            if (it) {
                showProgress()
            } else {
                hideProgress()
            }
        }
        viewModel.messageResult.observe(viewLifecycleOwner) {
            if (it != null) {
                showMessage(it)
            }
        }

        // needsUpdate is read through the class, not this instance, and a false value does
        // nothing.
        AppointmentsViewModel.needsUpdate.observe(viewLifecycleOwner) {
            if (it) {
                viewModel.reloadAllData()
            }
        }

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun onDataSet() {
        // Clearing first keeps repeated emissions from stacking: two emissions of 3 appointments
        // give 3 sections, not 6.
        adapter.removeAllSections()
        if (appointments.isNotEmpty()) {
            requireView().zero_state_label.visibility = View.INVISIBLE
            requireView().recyclerView.visibility = View.VISIBLE

            for (appointment in appointments) {
                adapter.addSection(MoreUpcomingAdapter(appointment).apply {
                    // The dialog is shown through childFragmentManager, so it belongs to this
                    // fragment.
                    onMessageClicked = { staffName, staffId ->
                        MessageStaffDialog.create(staffName, staffId, childFragmentManager)
                    }
                })
            }
        } else {
            requireView().recyclerView.visibility = View.INVISIBLE
            requireView().zero_state_label.visibility = View.VISIBLE
        }
        // A full refresh fits here because every section was replaced; the lint warning about this
        // call is suppressed on the method.
        adapter.notifyDataSetChanged()
    }
}
