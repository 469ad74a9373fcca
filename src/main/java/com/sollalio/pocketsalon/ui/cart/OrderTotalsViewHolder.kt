/*
 * Fills one RecyclerView row with five money figures from an Order: services, products, shipping,
 * tax and the total. Each is formatted through toPrice into a TextView of the layout named by
 * ResourceId. The views are looked up again on every bind rather than kept as fields.
 */
package com.sollalio.pocketsalon.ui.cart

import android.view.View
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Order

class OrderTotalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(order: Order) {
        itemView.apply {
            findViewById<TextView>(R.id.textServices).apply {
                text = order.serviceAmount.toPrice()
            }
            findViewById<TextView>(R.id.textProducts).apply {
                text = order.productAmount.toPrice()
            }
            findViewById<TextView>(R.id.textShipping).apply {
                text = order.shippingAmount.toPrice()
            }

            findViewById<TextView>(R.id.textTax).apply {
                text = order.taxAmount.toPrice()
            }
            // The total comes from order.amount as given; it is not summed here from the four
            // figures above.
            findViewById<TextView>(R.id.textTotal).apply {
                text = order.amount.toPrice()
            }
        }
    }

    companion object {
        @LayoutRes
        const val ResourceId = R.layout.view_cart_totals_order
    }
}
