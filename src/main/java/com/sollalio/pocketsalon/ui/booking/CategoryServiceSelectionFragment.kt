/*
 * Lists one category's services for booking and adds a menu search that filters them by name.
 * onViewCreated reads the category, edit type and source from the arguments. It then wires two
 * lists, the category list and a search list, which share the same callbacks. Choosing a bookable
 * service navigates to provider selection with the service, edit type and source; the call button
 * on a non-bookable one opens the dialer. The search swaps which list is visible as the query
 * changes and brings the category list back when it collapses.
 */
package com.sollalio.pocketsalon.ui.booking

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
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Store

class CategoryServiceSelectionFragment: Fragment() {
    /**
     * Stays null when the arguments lack a Department.Category under "category"; both lists are
     * then empty.
     */
    private var currentCategory: Department.Category? = null
    /**
     * Built on first use and reused by every view this fragment creates; it has no services until
     * a query sets them.
     */
    private val searchAdapter by lazy {
        CategoryServiceAdapter(null)
    }
    /**
     * These defaults stand when the arguments lack the key or carry an unknown ordinal.
     */
    private var editType = EditType.NewBooking
    private var source: BookSource = BookSource.New

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_service_selection, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu never runs and the search item does not appear.
        setHasOptionsMenu(true)
        arguments?.let { bundle -> bundle.getSerializable("category")?.let {
            if (it is Department.Category) {
                currentCategory = it
            }
        }
        }
        // getInt gives 0 for a missing key, which is NewBooking's ordinal, so a bundle without
        // "editType" also means a new booking.
        arguments?.let { bundle -> when (bundle.getInt("editType")) {
            EditType.NewBooking.ordinal -> editType = EditType.NewBooking
            EditType.AddService.ordinal -> editType = EditType.AddService
            EditType.RemoveService.ordinal -> editType = EditType.RemoveService
            else -> {}
        } }
        arguments?.let { bundle -> when (bundle.getInt("source")) {
            BookSource.New.ordinal -> source = BookSource.New
            BookSource.VisitRebook.ordinal -> source = BookSource.VisitRebook
            BookSource.ServiceRebook.ordinal -> source = BookSource.ServiceRebook
            BookSource.Edit.ordinal -> source = BookSource.Edit
            else -> {}
        } }
        // Built after the category is read; a null category gives an empty list.
        val adapter = CategoryServiceAdapter(currentCategory?.services)
        requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = adapter
        }
        requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).also {
            it.layoutManager = LinearLayoutManager(context)
            it.adapter = searchAdapter
        }
        // Edit type and source go on as ordinals, the same form in which they arrived.
        adapter.serviceSelected = { service ->
            val bundle = bundleOf("service" to service,
                "editType" to editType.ordinal,
                "source" to source.ordinal
                )
            findNavController().navigate(R.id.service_category_to_provider, bundle)
        }
        // Does nothing when the store has no telephone; ACTION_DIAL only fills in the dialer, and
        // the user still places the call.
        adapter.phoneClicked = {
            Store.current.telephone?.let { phone ->
                Intent(Intent.ACTION_DIAL).also {
                    it.data = Uri.parse("tel:$phone")
                    startActivity(it)
                }
            }
        }
        // Search results are rows of this category and act as the category's own rows do.
        searchAdapter.serviceSelected = adapter.serviceSelected
        // These copy the lambdas as they are now, so they must come after both are assigned; a
        // later change to the adapter's callbacks would not reach the search list.
        searchAdapter.phoneClicked = adapter.phoneClicked
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_products, menu)
        // If the menu has no action_search item, item is null and the search is not wired at all.
        val item = menu.findItem(R.id.action_search)
        item?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                // The search opens with an empty query, also when it opens with the page, kept open
                // from the page before; the category's list stays until a query switches to results.
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                // Leaving the page collapses the search after this view is gone; then there is
                // nothing to swap.
                if (view == null) return true
                requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).isVisible = true
                // isInvisible keeps the hidden list's layout space, unlike setting it to gone.
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).isInvisible = true
                return true
            }
        })
        val searchView = item?.actionView as? SearchView
        searchView?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Returning false leaves submit handling to the SearchView's default action.
            override fun onQueryTextSubmit(query: String?) = false

            override fun onQueryTextChange(newText: String?): Boolean {
                if (view == null) return true
                // Search results show only from three characters on, matched in the category's
                // service names. For example "fa" keeps the category list and "fac" switches to
                // results. Services with a null name never match.
                if (newText?.length ?: 0 > 2) {
                    searchAdapter.apply {
                        // The filter runs over the full category list each time, not over the
                        // previous results, so deleting characters widens the matches again.
                        services = currentCategory?.services?.filter { it.serviceName?.contains(newText!!, ignoreCase = true) ?: false }
                    }.notifyDataSetChanged()
                    requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).isInvisible = true
                    requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).isVisible = true
                } else {
                    requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).isVisible = true
                    requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).isInvisible = true
                }
                return true
            }

        })
    }
}
