/*
 * Shows one service-charge line of a ticket as an HTML label with bold parts, next to its extended
 * price.
 */
package com.sollalio.pocketsalon.ui.cart

import android.text.Html
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Ticket

class ServiceChargeViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val ResourceId = R.layout.view_cart_servicecharge
    }

    fun bind(charge: Ticket.TicketItem) {
        // With no first staff name the label is just the bold item name; otherwise it reads as the
        // item with the staff, both in bold.
        val name = if (charge.staff1.name == null) "<b>${charge.itemName}</b>" else "<b>${charge.itemName}</b> with <b>${charge.staff1.name}</b>"
        itemView.findViewById<TextView>(R.id.textName).text = Html.fromHtml(name)
        itemView.findViewById<TextView>(R.id.textPrice).text = charge.extendedPriceWithETD.toPrice()
    }
}
