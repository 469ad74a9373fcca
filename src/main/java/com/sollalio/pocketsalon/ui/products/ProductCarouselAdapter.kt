/*
 * Binds each product's image, name and formatted price to an item view, and reports item taps to a
 * single optional listener. updateItems replaces the whole list and redraws every item. The
 * listener can be set or cleared with null at any time. It reaches only items bound afterwards,
 * because each item captures the listener current when it is bound.
 */
package com.sollalio.pocketsalon.ui.products

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Product
import com.squareup.picasso.Picasso

class ProductCarouselAdapter(
    var products: List<Product>,
    val context: Context?
) : RecyclerView.Adapter<ProductCarouselAdapter.ProductCarouselViewHolder>() {

    /**
     * While this is null, taps on items do nothing.
     */
    private var clickListener: ((Product)->Unit)? = null

    override fun getItemCount(): Int {
        return products.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductCarouselViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.view_carousel_product, parent, false)
        return ProductCarouselViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductCarouselViewHolder, position: Int) {
        // Items already on screen keep the listener they were bound with until they are bound
        // again.
        holder.bind(products[position], clickListener)
    }

    fun updateItems(products: List<Product>) {
        this.products = products
        // No diffing is done; every visible item is rebound.
        notifyDataSetChanged()
    }

    fun setOnProductClickListener(clickListener: ((Product)->Unit)?) {
        this.clickListener = clickListener
    }

    // region View Holder

    class ProductCarouselViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        fun bind(product: Product, clickListener: ((Product)->Unit)?) {
            // Picasso loads the image asynchronously from product.imageUrl into the item's image
            // view.
            Picasso.with(itemView.context)
                .load(product.imageUrl)
                .into(itemView.findViewById<ImageView>(R.id.imageProduct))

            itemView.findViewById<TextView>(R.id.textName).text = product.name
            itemView.findViewById<TextView>(R.id.textPrice).text = product.price.toPrice()

            // This is set again on every bind, so a recycled view reports the product it now
            // shows.
            itemView.setOnClickListener {
                clickListener?.invoke(product)
            }
        }
    }

    // endregion
}
