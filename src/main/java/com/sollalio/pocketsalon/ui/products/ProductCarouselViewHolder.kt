/*
 * Shows a horizontal carousel of products inside a list row: bind() wires a horizontal layout
 * manager and the adapter into the row's RecyclerView, sets what a tap does, and subscribes to
 * ProductsViewModel.carousel. Each list that arrives replaces the held products and is pushed into
 * the adapter, which starts out empty.
 */
package com.sollalio.pocketsalon.ui.products

import android.content.Context
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.viewmodel.ProductsViewModel
import kotlinx.android.synthetic.main.view_cart_carousel.view.*

class ProductCarouselViewHolder(val context: Context, view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val ResourceId = R.layout.view_cart_carousel
    }

    private var products = listOf<Product>()
    // Created on first use in bind(), while products is still the empty list, so later lists reach
    // it only through updateItems.
    private val adapter by lazy { ProductCarouselAdapter(products, context) }

    // bind() needs the holder's context to be a FragmentActivity; any other context makes this
    // cast throw.
    private val activity: FragmentActivity
        get() = context as FragmentActivity

    fun bind() {
        itemView.recyclerView.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        itemView.recyclerView.adapter = adapter

        adapter.setOnProductClickListener { product ->
            if (product.canPurchase) {
                AddProductDialog.create(product, activity.supportFragmentManager)
            } else {
                activity.showMessage("Product not available for purchase")
            }
        }

        // The holder's one observer is tied to the activity lifecycle; observing it again on a
        // later bind() adds no other.
        ProductsViewModel.carousel.observe(activity, carouselObserver)
    }

    private val carouselObserver = Observer<List<Product>> {
        products = it
        adapter.updateItems(products)
    }
}
