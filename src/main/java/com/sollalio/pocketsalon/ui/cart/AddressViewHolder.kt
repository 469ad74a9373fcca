/*
 * Shows the current order's shipping address in one cart row and wires the row's button to the
 * view model's shipping-address action. The cart adapter calls bind each time the row is
 * displayed.
 */
package com.sollalio.pocketsalon.ui.cart

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class AddressViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val ResourceId = R.layout.view_cart_address
    }

    fun bind(viewModel: CartViewModel) {
        val text = itemView.findViewById<TextView>(R.id.textAddress)
        // This default text stays when the view model has no order or the order has no ship
        // address.
        text.text = "Using current customer address"
        viewModel.order?.shipAddress?.let { address ->
            text.text = address.formatted
        }
        val button = itemView.findViewById<Button>(R.id.buttonAddress)
        button.setOnClickListener {
            viewModel.showShippingAddress()
        }
    }
}
