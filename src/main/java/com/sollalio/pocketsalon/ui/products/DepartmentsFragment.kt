/*
 * Shows the product catalog as a sectioned list of departments, and switches to a flat list of
 * product search results while the toolbar search is expanded. onViewCreated registers the
 * observers and then asks the view model for the catalog. Each departments emission rebuilds every
 * section, and each products emission refills the search adapter. Typing more than two characters
 * starts a search through the view model, while shorter text clears the results locally. Tapping a
 * purchasable search result opens an add-product dialog, and cart messages appear as the cart view
 * model emits them.
 */
package com.sollalio.pocketsalon.ui.products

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
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.ProductsViewModel
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter

class DepartmentsFragment : Fragment() {

    // region Member Variables

    private val viewModel: ProductsViewModel by lazy {
        // Scoped to this fragment, so this instance is not shared with other screens.
        ViewModelProviders.of(this).get(ProductsViewModel::class.java)
    }

    /**
     * Scoped to the host activity, so fragments of the same activity share one instance. It is set
     * only in onAttach, and setupModel reads it.
     */
    private lateinit var cartViewModel: CartViewModel

    internal val departmentsAdapter: SectionedRecyclerViewAdapter by lazy {
        SectionedRecyclerViewAdapter()
    }

    private val productsAdapter: ProductListAdapter by lazy {
        // Created on first access with whatever products holds then, which is normally the empty
        // list. Later results are handed to it through updateItems.
        ProductListAdapter(products, context)
    }

    /**
     * Readable within the module, but only this fragment assigns it.
     */
    internal var departments: List<Department> = listOf()
        private set
    private var products: List<Product> = listOf()

    // endregion

    // region Android Lifecycle

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Only a FragmentActivity host sets cartViewModel. With any other host the lateinit stays
        // unset and setupModel fails when it reads it.
        if (context is FragmentActivity) {
            cartViewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_dual_recyclers, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Without this, onCreateOptionsMenu is not called and the search action never appears.
        setHasOptionsMenu(true)

        setupModel()

        // Starts the progress indicator, which the departments observer hides when the catalog
        // arrives.
        loadCatalog()

        // The layout holds two lists: departments in the main list and search results in the
        // other. The search action toggles which of the two is visible.
        requireView()
            .findViewById<RecyclerView>(R.id.mainRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView()
            .findViewById<RecyclerView>(R.id.mainRecyclerView).adapter = departmentsAdapter
        requireView()
            .findViewById<RecyclerView>(R.id.searchRecyclerView).layoutManager = LinearLayoutManager(context)
        requireView()
            .findViewById<RecyclerView>(R.id.searchRecyclerView).adapter = productsAdapter

        productsAdapter.setOnProductClickListener {
            // Products that cannot be purchased ignore taps.
            if (it.canPurchase) {
                AddProductDialog.create(it, childFragmentManager)
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_products, menu)

        val actionSearch = menu.findItem(R.id.action_search)
        // Expanding search hides the department list and shows the results list. INVISIBLE keeps
        // each list's layout space. Returning true lets the expand or collapse go ahead.
        actionSearch?.setOnActionExpandListener(object : MenuItem.OnActionExpandListener {
            override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).visibility = View.INVISIBLE
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.VISIBLE
                return true
            }

            override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                requireView().findViewById<RecyclerView>(R.id.mainRecyclerView).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.searchRecyclerView).visibility = View.INVISIBLE
                return true
            }
        })
        (actionSearch?.actionView as? SearchView)?.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                // Returning false leaves submit to the SearchView's default handling, since
                // searching already happens as the text changes.
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // "ab" clears the results without any request, while "abc" sends a search. A null
                // text also clears them.
                if (newText != null && newText.length > 2) {
                    searchProducts(newText)
                } else {
                    products = listOf()
                    productsAdapter.updateItems(products)
                }
                return true
            }
        })
    }

    // endregion

    // region Private Functions

    private fun setupModel() {
        // Observers are tied to the view's lifecycle, so a recreated view replaces them rather
        // than adding to them.
        viewModel.departments.observe(viewLifecycleOwner, Observer {
            // Balances the showProgress in loadCatalog; the products observer does the same for
            // searchProducts.
            hideProgress()
            departments = it
            // The sections of an earlier emission are removed first, so each department shows once.
            departmentsAdapter.removeAllSections()
            departments.forEach { department ->
                val departmentAdapter = DepartmentAdapter(department)
                // A header tap only redraws the whole adapter.
                departmentAdapter.headerClicked = {
                    departmentsAdapter.notifyDataSetChanged()
                }
                // Opens the products screen for the tapped category. The receiving screen must
                // read the same "categoryId" and "categoryName" keys.
                departmentAdapter.categoryClicked = { category ->
                    val args = bundleOf(
                        "categoryId" to category.id,
                        "categoryName" to category.name
                    )
                    NavHostFragment.findNavController(this@DepartmentsFragment)
                        .navigate(R.id.action_departments_to_products, args)
                }
                departmentsAdapter.addSection(departmentAdapter)
            }
            departmentsAdapter.notifyDataSetChanged()
        })

        viewModel.products.observe(viewLifecycleOwner, Observer {
            hideProgress()
            products = it
            productsAdapter.updateItems(products)
        })

        cartViewModel.productAdded.observe(viewLifecycleOwner, Observer {
            // Null emissions are skipped; only non-null messages are shown.
            it?.let { message ->
                showMessage(message)
            }
        })
    }

    private fun loadCatalog() {
        showProgress()
        viewModel.loadCatalog()
    }

    private fun searchProducts(query: String) {
        // Each qualifying keystroke sends a new search and shows progress, which the products
        // observer hides.
        showProgress()
        viewModel.searchProducts(query)
    }

    // endregion
}
