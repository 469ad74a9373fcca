/*
 * Shows the amount the cart owes and a button that asks the view model to complete the order, as
 * one RecyclerView row inflated from the layout in ResourceId. Each bind reads the view model
 * again, and the holder keeps no state of its own.
 */
package com.sollalio.pocketsalon.ui.cart

import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class OrderCompleteViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    fun bind(viewModel: CartViewModel) {

        itemView.apply {
            findViewById<TextView>(R.id.textTotal).apply {
                text = viewModel.owed.toPrice()
            }

            findViewById<Button>(R.id.buttonComplete).apply {
                // The click only calls doComplete; the total shown here is not changed by the
                // holder.
                setOnClickListener { viewModel.doComplete() }
            }
        }
    }

    companion object {
        @LayoutRes
        const val ResourceId = R.layout.view_cart_complete
    }
}
