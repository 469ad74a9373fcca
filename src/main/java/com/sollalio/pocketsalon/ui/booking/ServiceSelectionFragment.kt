/*
 * Shows a booking service catalog as a sectioned list, with a flat search-result list that can
 * replace it. The edit mode and booking source come from the fragment arguments. The view model
 * supplies the loading state, the search results and the full catalog, and the fragment observes
 * all three. Each catalog emission rebuilds every section from scratch. Picking a service or
 * category navigates onward with a bundle that carries the editType and source ordinals, so the
 * next screens keep the same mode. The search menu item swaps which of the two lists is visible,
 * and queries longer than two characters go to viewModel.search.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Context
import android.content.Intent
import android.net.Uri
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
import com.sollalio.pocketsalon.ui.products.DepartmentAdapter
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Store
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter
import timber.log.Timber

class ServiceSelectionFragment : Fragment() {

    /**
     * Scoped to the host activity so it is shared with other screens. It is set in onAttach only
     * when the context is a FragmentActivity; otherwise it stays null.
     */
    private var scheduleViewModel : ScheduleViewModel? = null

    /**
     * Built directly rather than through a ViewModel provider, so each new fragment instance gets
     * its own instance.
     */
    val viewModel = ServiceSelectionViewModel()

    /**
     * Both adapters are created on first use in onViewCreated. They belong to the fragment, so
     * they outlive a recreated view.
     */
    internal val mainAdapter by lazy { SectionedRecyclerViewAdapter() }
    private val searchAdapter by lazy { CategoryServiceAdapter(null) }

    /**
     * These defaults stay in place when there are no arguments or when a stored ordinal matches no
     * constant.
     */
    internal var editType = EditType.NewBooking
    internal var source = BookSource.New

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            scheduleViewModel = ViewModelProviders.of(context).get(ScheduleViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_service_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).adapter = mainAdapter

        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = searchAdapter

        // The search list uses INVISIBLE rather than GONE, so it keeps its layout space while
        // hidden.
        requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).visibility = View.VISIBLE
        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.INVISIBLE

        setHasOptionsMenu(true)

        // edit type parameters
        arguments?.run {
            // getInt returns 0 for a missing key, so an absent value selects whichever constant
            // has ordinal 0. An ordinal that matches none of the three branches leaves editType
            // unchanged.
            val type = getInt("editType")

            if (type == EditType.NewBooking.ordinal) {
                editType = EditType.NewBooking
            } else if (type == EditType.AddService.ordinal) {
                editType = EditType.AddService
            } else if (type == EditType.RemoveService.ordinal) {
                editType = EditType.RemoveService
            }

            Timber.d("edit type = $editType")
        }

        // booking source parameters
        arguments?.run {
            // Decoded the same way as editType, comparing against the four BookSource ordinals in
            // turn.
            val sourceOrdinal = getInt("source")
            if (sourceOrdinal == BookSource.New.ordinal) {
                source = BookSource.New
            } else if (sourceOrdinal == BookSource.VisitRebook.ordinal) {
                source = BookSource.VisitRebook
            } else if (sourceOrdinal == BookSource.ServiceRebook.ordinal) {
                source = BookSource.ServiceRebook
            } else if (sourceOrdinal == BookSource.Edit.ordinal) {
                source = BookSource.Edit
            }
        }

        // Observers are bound to the view lifecycle, so a recreated view does not add another set.
        viewModel.isLoading.observe(viewLifecycleOwner, Observer {
            if (it) { showProgress() }
            else { hideProgress() }
        })

        viewModel.searchResults.observe(viewLifecycleOwner, Observer { services ->
            Timber.d("got some results?")
            // The whole result list is replaced and the full adapter refreshed, with no per-item
            // diffing.
            searchAdapter.apply { this.services = services }.notifyDataSetChanged()
        })

        // Clearing the sections first keeps repeated catalog emissions from stacking duplicates.
        // For example, two departments plus a non-empty popular list give three sections, with the
        // popular one first.
        viewModel.fullCatalog.observe(viewLifecycleOwner, Observer { departments ->
            // update main adapter
            mainAdapter.removeAllSections()

            if (viewModel.popularServices.isNotEmpty()) {
                val section = PopularServiceSection(viewModel.popularServices).apply {
                    // A header click redraws the whole sectioned adapter rather than a single
                    // section.
                    headerClicked = {
                        mainAdapter.notifyDataSetChanged()
                    }
                    // The bundle stores ordinals, so the receiving screen must decode them against
                    // the same enum order used above.
                    serviceSelected = {
                        val bundle = bundleOf("service" to it, "editType" to editType.ordinal, "source" to source.ordinal)
                        findNavController().navigate(R.id.action_service_to_provider_selection, bundle)
                    }
                }
                mainAdapter.addSection(section)
            }

            departments.forEach { department ->
                DepartmentAdapter(department).also {
                    mainAdapter.addSection(it)

                    it.headerClicked = {
                        mainAdapter.notifyDataSetChanged()
                    }
                    // A category opens a further selection screen through a different action than
                    // a service does. It carries the same mode ordinals.
                    it.categoryClicked = { category ->
                        val bundle = bundleOf("category" to category, "editType" to editType.ordinal, "source" to source.ordinal)
                        findNavController().navigate(R.id.action_categories_to_service_selection, bundle)
                    }
                }
            }
            mainAdapter.notifyDataSetChanged()
        })

        // Search hits lead to the same destination, with the same bundle shape, as the
        // popular-services section.
        searchAdapter.serviceSelected = {
            val bundle = bundleOf("service" to it, "editType" to editType.ordinal, "source" to source.ordinal)
            findNavController().navigate(R.id.action_service_to_provider_selection, bundle)
        }

        // Nothing happens when the current store has no telephone. ACTION_DIAL only opens the
        // dialer with the number filled in; it does not place the call.
        searchAdapter.phoneClicked = {
            Store.current.telephone?.let {
                val intent = Intent(Intent.ACTION_DIAL).apply {
                    data = Uri.parse("tel:$it")
                }
                startActivity(intent)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_products, menu)

        // Expand and Collapse SearchView
        val item = menu.findItem(R.id.action_search)
        // Expanding search hides the catalog and shows the results; collapsing reverses this.
        item?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                requireView().findViewById<RecyclerView>(R.id.mainRecyclerView)?.visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)?.visibility = View.VISIBLE
                return true // Return true to expand action view
            }

            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                // Navigating on collapses the search after this view is gone; then there is nothing to swap.
                if (view == null) return true
                requireView().findViewById<RecyclerView>(R.id.mainRecyclerView)?.visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)?.visibility = View.INVISIBLE
                return true // Return true to collapse action view
            }
        })

        // Get the SearchView
        val searchView = item?.actionView as? SearchView
        searchView?.run {
            setOnQueryTextListener(object : SearchView.OnQueryTextListener {
                // Returning false leaves submit to the SearchView's default handling, since
                // searching is driven by text changes.
                override fun onQueryTextSubmit(query: String?): Boolean {
                    return false
                }

                override fun onQueryTextChange(newText: String?): Boolean {
                    // The listener can fire after the view is destroyed, when requireView would
                    // throw.
                    if (view == null) return true
                    // A null query counts as length 0. For example, "ab" keeps the catalog
                    // visible, while "abc" runs the search and shows the results list. In the else
                    // branch newText is non-null because its length exceeded 2.
                    if ((newText?.length ?: 0) <= 2) {
                        requireView().findViewById<RecyclerView>(R.id.mainRecyclerView)?.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)?.visibility = View.INVISIBLE
                    } else {
                        viewModel.search(newText!!)
                        requireView().findViewById<RecyclerView>(R.id.mainRecyclerView)?.visibility = View.INVISIBLE
                        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView)?.visibility = View.VISIBLE
                    }

                    // Returning true marks the text change as handled here.
                    return true
                }
            })
        }
    }


}
