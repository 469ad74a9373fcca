/*
 * Shows the user's recent products in a list, taken from an activity-scoped ProductsViewModel, and
 * reacts to taps on them. onAttach has to run first so both view models exist when onViewCreated
 * wires up the catalog button, the tap handler, the list and two observers, and then asks for the
 * history to load. A progress indicator is shown before loading and hidden when the history
 * arrives or when the view is destroyed. A tap on a purchasable product opens AddProductDialog,
 * while other taps show a message, and each message from CartViewModel's productAdded is shown as
 * it arrives.
 */
package com.sollalio.pocketsalon.ui.products

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.ProductsViewModel

class ProductsFragment : Fragment() {

    private lateinit var viewModel: ProductsViewModel
    private lateinit var cartViewModel: CartViewModel
    private var products = emptyList<Product>()
    /**
     * Built on first use in onViewCreated, while products is still empty, so later lists reach it
     * only through updateItems.
     */
    private val adapter: ProductListAdapter by lazy { ProductListAdapter(products, context) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        (context as? FragmentActivity)?.let { activity ->
            viewModel =
                ViewModelProviders.of(activity).get(ProductsViewModel::class.java)
            cartViewModel =
                ViewModelProviders.of(activity).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_products, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.buttonCatalog).setOnClickListener {
            findNavController().navigate(R.id.action_products_to_departments)
        }

        adapter.setOnProductClickListener { product ->
            if (product.canPurchase) {
                AddProductDialog.create(product, childFragmentManager)
            } else {
                showMessage("Product not available for purchase")
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(context)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter

        showProgress("Loading history...")

        // The observer is tied to the view's lifecycle, so each onViewCreated replaces the
        // observer of the view before.
        viewModel.history.observe(viewLifecycleOwner, Observer {
            hideProgress()
            products = it
            adapter.updateItems(it, "Your recent products")
        })
        // The test button stays hidden
        requireView().findViewById<Button>(R.id.buttonTest).apply {
            visibility = View.INVISIBLE
        }

        cartViewModel.productAdded.observe(viewLifecycleOwner, Observer {
            // Null values are skipped, so only a non-null message is shown.
            it?.let { showMessage(it) }
        })

        viewModel.loadHistory()

    }

    override fun onDestroyView() {
        // Hidden here as well, so the indicator does not outlive the view if the history never
        // arrived.
        hideProgress()
        super.onDestroyView()
    }
}
