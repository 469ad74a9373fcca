/*
 * Binds the cart's shipping section. The spinner's selected index is turned into an
 * Order.ShippingType and passed to CartViewModel, and the button asks the view model to show
 * shipping details.
 */
package com.sollalio.pocketsalon.ui.cart

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class ShippingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * The layout to inflate for this holder; bind looks up spinnerShipping and buttonShipping
         * in it.
         */
        const val ResourceId = R.layout.view_cart_shipping
    }

    fun bind(viewModel: CartViewModel) {
        itemView.findViewById<Spinner>(R.id.spinnerShipping).apply {
            onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                    // Position is the spinner entry index: 0 to 2 map to Standard, SecondDay and
                    // Overnight, and any other index maps to Unknown.
                    when (position) {
                        0 -> viewModel.setShippingType(Order.ShippingType.Standard)
                        1 -> viewModel.setShippingType(Order.ShippingType.SecondDay)
                        2 -> viewModel.setShippingType(Order.ShippingType.Overnight)
                        else -> viewModel.setShippingType(Order.ShippingType.Unknown)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>?) {
                    viewModel.setShippingType(Order.ShippingType.Unknown)
                }
            }
        }

        // Setting the listener replaces any earlier one, so rebinding the holder leaves a single
        // click handler.
        itemView.findViewById<Button>(R.id.buttonShipping).setOnClickListener {
            viewModel.showShippingDetails()
        }
    }
}
