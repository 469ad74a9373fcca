/*
 * Lets the user pick a staff member for a service and then opens the schedule screen with that
 * choice. In onViewCreated the fragment reads its arguments and asks ProviderSelectionViewModel to
 * load staff for a service id. It shows that view model's LiveData through
 * ProviderSelectionAdapter. The search action in the options menu filters the list through the
 * view model and restores it when the text is cleared or the search collapses. Tapping a provider
 * navigates onward with the service, the service history, the chosen staff, and the edit type and
 * source as ordinals.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SearchView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Staff
import timber.log.Timber

class ProviderSelectionFragment : Fragment() {

    /**
     * Activity-scoped, so it is shared with other fragments hosted by the same activity.
     */
    private lateinit var scheduleViewModel: ScheduleViewModel

    var service: Department.Service? = null
    var serviceHistory: History.Service? = null

    /**
     * Created directly rather than through ViewModelProviders, so it lives and dies with this
     * fragment instance, not the view model store.
     */
    val viewModel = ProviderSelectionViewModel()
    val adapter: ProviderSelectionAdapter by lazy {
        ProviderSelectionAdapter()
    }

    /**
     * Both stay at these defaults until onViewCreated maps the integer arguments back to enum
     * values by ordinal.
     */
    private var editType = EditType.NewBooking
    private var source = BookSource.New

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if(context is FragmentActivity) {
            scheduleViewModel = ViewModelProviders.of(context).get(ScheduleViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_provider_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ProviderSelectionFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = this@ProviderSelectionFragment.adapter
        }

        setHasOptionsMenu(true)


        (arguments?.getSerializable("service") as? Department.Service)?.let {
            service = it
            viewModel.getProviders(service?.id ?: 0L)
        }

        (arguments?.getSerializable("serviceHistory") as? History.Service)?.let {
            serviceHistory = it
            viewModel.getProviders(serviceHistory?.getServiceId() ?: 0L)
        }

        (arguments?.getSerializable("serviceId") as? Long)?.let {
            viewModel.getProviders(it)
        }

        // Bundle.getInt returns 0 for a missing key, so an absent value picks the constant whose
        // ordinal is 0, and an integer matching no ordinal keeps the default.
        arguments?.getInt("editType")?.let {
            if (it == EditType.NewBooking.ordinal) editType = EditType.NewBooking
            else if (it == EditType.AddService.ordinal) editType = EditType.AddService
            else if (it == EditType.RemoveService.ordinal) editType = EditType.RemoveService
        }

        arguments?.getInt("source")?.let {
            if (it == BookSource.New.ordinal) source = BookSource.New
            else if (it == BookSource.VisitRebook.ordinal) source = BookSource.VisitRebook
            else if (it == BookSource.ServiceRebook.ordinal) source = BookSource.ServiceRebook
            else if (it == BookSource.Edit.ordinal) source = BookSource.Edit
        }

        // Every emission replaces the adapter's whole list, whether it comes from a fresh load or
        // a search result.
        viewModel.serviceProviders.observe(this, Observer {
            adapter.setServiceProviders(it)
        })

        // Enums travel as ordinals, so the schedule screen must decode them with the same constant
        // order; the service and history entries may be null when only serviceId was supplied.
        adapter.providerSelected = {
            findNavController().navigate(R.id.action_provider_to_schedule,
                bundleOf(
                    "primaryService" to service,
                    "serviceHistory" to serviceHistory,
                    "staff" to it,
                    "editType" to editType.ordinal,
                    "source" to source.ordinal
                ))
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_products, menu)

        menu.findItem(R.id.action_search)?.setOnActionExpandListener(
            object : MenuItem.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    return true
                }
                // Collapsing the search action brings back the full cached list.
                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    viewModel.cancelSearch()
                    return true
                }
            })

        (menu.findItem(R.id.action_search)?.actionView as? SearchView)?.setOnQueryTextListener(object :
            SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView itself, since filtering
            // already happens on every keystroke.
            override fun onQueryTextSubmit(query: String?): Boolean { return false }
            override fun onQueryTextChange(newText: String?): Boolean {
                // For example, typing "an" filters to names containing "an" in any case, and
                // clearing the box to "" restores the full list.
                if (!newText.isNullOrEmpty()) {
                    viewModel.searchForTerm(newText)
                } else {
                    Timber.d("clear...?")
                    viewModel.cancelSearch()
                }
                return true
            }
        })
    }

}
