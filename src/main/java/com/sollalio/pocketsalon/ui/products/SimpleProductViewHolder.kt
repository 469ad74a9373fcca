/*
 * Fills one product row of a RecyclerView with the product's image, which Picasso loads from its
 * URL, its name, its formatted price, and a note that appears only for products that can't be
 * purchased. ResourceId names the row layout for whatever code inflates the row.
 */
package com.sollalio.pocketsalon.ui.products

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Product
import com.squareup.picasso.Picasso

class SimpleProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(product: Product, clickListener: ((product: Product) -> Unit)?) {
        Picasso.with(itemView.context).load(product.imageUrl).into(
                itemView.findViewById<ImageView>(R.id.imageProduct)
        )
        itemView.findViewById<TextView>(R.id.textName).text = product.name
        itemView.findViewById<TextView>(R.id.textPrice).text = product.price.toPrice()
        // The note is cleared for a purchasable product, so a recycled holder keeps no note from an
        // earlier unpurchasable product.
        itemView.findViewById<TextView>(R.id.textNote).text =
                if (product.canPurchase) "" else itemView.context?.getString(R.string.product_cannot_purchase)

        // A new listener is set on every bind, so a tap reports the product bound last, and with a
        // null clickListener the tap does nothing.
        itemView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                clickListener?.invoke(product)
            }
        })
    }

    companion object {
        @JvmField
        val ResourceId = R.layout.view_product_item
    }
}
