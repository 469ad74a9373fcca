/*
 * Shows one product's name and price in the history list and reports taps on its add button to the
 * listener passed in.
 */
package com.sollalio.pocketsalon.ui.more.history

import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Product

class HistoryProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {


    companion object {
        @LayoutRes
        const val ResourceId = R.layout.view_history_product
    }


    fun bind(product: Product, clickListener: ((Product) -> Unit)?) {
        itemView.findViewById<TextView>(R.id.textName).text = product.name
        itemView.findViewById<TextView>(R.id.textPrice).text = product.price.toPrice()
        // The lambda keeps the product from this bind, so a recycled holder reports the product it
        // shows now; with a null listener the tap does nothing.
        itemView.findViewById<ImageButton>(R.id.buttonAdd).setOnClickListener { clickListener?.invoke(product) }
    }


}
