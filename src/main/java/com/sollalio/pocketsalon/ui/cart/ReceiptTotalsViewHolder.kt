/*
 * Fills the totals block of a cart or receipt list from a ticket or an order, writing formatted
 * prices into the layout named by ResourceId.
 */
package com.sollalio.pocketsalon.ui.cart

import android.view.View
import android.widget.TableRow
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.model.Ticket

class ReceiptTotalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val ResourceId = R.layout.view_cart_totals_receipt
    }

    fun bind(order: Order?, ticket: Ticket?) {
        // A non-null ticket wins even when an order is also passed; if both are null, no view is
        // touched and the views keep what they showed before.
        if (ticket != null) {
            itemView.findViewById<TextView>(R.id.textSubtotal).text = ticket.salesSubtotal.toPrice()
            // Tickets carry no shipping, so the shipping row is hidden rather than filled.
            itemView.findViewById<TableRow>(R.id.rowShipping).visibility = View.GONE
            // The tips row appears only when the current store allows tips, but the tip text is
            // written either way.
            itemView.findViewById<TableRow>(R.id.rowTips).visibility = if (Store.current.allowTips) View.VISIBLE else View.GONE
            itemView.findViewById<TextView>(R.id.textTips).text = ticket.tipAmount.toPrice()
            itemView.findViewById<TextView>(R.id.textTax).text = ticket.taxTotal.toPrice()
            itemView.findViewById<TextView>(R.id.textTotal).text = ticket.salesTotal.toPrice()
            itemView.findViewById<TextView>(R.id.textPaid).text = ticket.getAllPaymentsTotal().toPrice()
        }
        else if (order != null) {
            itemView.findViewById<TextView>(R.id.textSubtotal).text = order.getSubtotal().toPrice()
            itemView.findViewById<TextView>(R.id.textShipping).text = order.shippingAmount.toPrice()
            itemView.findViewById<TableRow>(R.id.rowTips).visibility = View.GONE
            itemView.findViewById<TextView>(R.id.textTax).text = order.taxAmount.toPrice()
            itemView.findViewById<TextView>(R.id.textTotal).text = order.amount.toPrice()
            itemView.findViewById<TextView>(R.id.textPaid).text = order.paid.toPrice()
        }
    }
}
