/*
 * Shows the products of one category named in the fragment's arguments and lets a purchasable
 * product be added through a dialog. onAttach fetches the cart view model from the activity, so
 * every fragment of that activity gets the same instance, while the products view model belongs to
 * this fragment. onViewCreated wires the list, subscribes to products, errors and added-product
 * messages, then starts loading. The progress shown by loadProducts is hidden by whichever of the
 * products or error observers fires.
 */
package com.sollalio.pocketsalon.ui.products

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.setTitle
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.sollalio.pocketsalon.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.fragment_named_list.*

class ProductListFragment : Fragment() {
    private val viewModel by lazy { ViewModelProviders.of(this).get(ProductsViewModel::class.java) }
    // Set only when attached to a FragmentActivity; onViewCreated reads it, so any other host
    // makes that read throw.
    private lateinit var cartViewModel: CartViewModel
    private var products = listOf<Product>()
    // Built once per fragment instance from the initial empty list; a recreated view reuses it.
    private val adapter by lazy { ProductListAdapter(products, context) }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            cartViewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_named_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // The view is used as the lifecycle owner, so a recreated view registers its observers in
        // place of the earlier ones.
        cartViewModel.productAdded.observe(viewLifecycleOwner, Observer { message ->
            if (message != null) {
                showMessage(message)
            }
        })

        viewModel.products.observe(viewLifecycleOwner, Observer {
            hideProgress()
            products = it
            adapter.updateItems(products)
        })

        // Both the success and error paths hide the progress shown by loadProducts. An error is
        // cleared once shown, so a recreated view does not show it again.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            hideProgress()
            it?.let { showMessage(it); viewModel.error.value = null }
        })

        adapter.setOnProductClickListener {
            // Products that cannot be purchased are ignored here, with no message.
            if (it.canPurchase) {
                AddProductDialog.create(it, childFragmentManager)
            }
        }

        arguments?.let {
            // Bundle.getInt gives 0 when categoryId is missing, so a bundle without it still loads
            // category 0. Loading runs again each time the view is recreated.
            loadProducts(it.getInt("categoryId"))
        }

        arguments?.getString("categoryName")?.let {
            setTitle(it)
        }
    }

    private fun loadProducts(categoryId: Int) {
        showProgress()
        viewModel.loadProductsForCategory(categoryId)
    }
}
