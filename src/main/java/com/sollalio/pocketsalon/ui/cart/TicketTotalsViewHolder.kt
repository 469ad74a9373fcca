/*
 * Binds the cart's ticket totals row: product, service, service-charge, tip, tax, payment and
 * store-credit amounts, each formatted as a price. The credit button toggles between removing
 * applied credit and a dialog for entering an amount to apply. In that dialog the amount is capped
 * at the smaller of the customer's balance and the ticket's changeAmount. The Apply button stays
 * enabled only while the entered text parses as a number within that cap.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import kotlinx.android.synthetic.main.view_cart_totals_ticket.view.*
import kotlin.math.min

class TicketTotalsViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(ticket: Ticket, viewModel: CartViewModel) {
        // The tips row is shown only when the current store allows tips.
        itemView.rowTips.isVisible = Store.current.allowTips
        itemView.textProducts.text = ticket.getProductsTotal().toPrice()
        itemView.textServices.text = ticket.getServicesTotal().toPrice()
        itemView.textServiceCharge.text = ticket.getServiceChargeTotal().toPrice()
        itemView.textTips.text = ticket.tipAmount.toPrice()
        itemView.textTax.text = ticket.taxTotal.toPrice()
        itemView.textPayments.text = ticket.getPaymentsTotal().toPrice()

        // A ticket without a customer counts as having a zero balance.
        val balance = ticket.customer?.balance ?: 0.0
        itemView.textCreditLabel.text = "Store Credit\n${balance.toPrice()} available"
        itemView.textCredit.text = ticket.getStoreCreditTotal().toPrice()
        itemView.buttonCredit.text = if (ticket.getHasStoreCreditApplied()) "Remove Credit" else "Apply Credit"
        // Invisible rather than gone, so the layout keeps its space; it stays visible when credit
        // is applied even at zero balance, so credit can still be removed.
        itemView.buttonCredit.isInvisible = !(balance > 0.0) && !ticket.getHasStoreCreditApplied()

        itemView.buttonTips.setOnClickListener {
            viewModel.showTips(ticket)
        }

        itemView.buttonCredit.setOnClickListener {
            if (ticket.getHasStoreCreditApplied()) {
                viewModel.removeCredit()
            } else {
                val view = LayoutInflater.from(itemView.context).inflate(R.layout.dialog_edit, null)
                // For example, a balance of 30.0 and a changeAmount of 12.5 give 12.5, prefilled
                // as "12.50".
                val available = min(ticket.customer?.balance ?: 0.0, ticket.changeAmount)
                val defaultText = "%.2f".format(available)
                val editText = view.findViewById<EditText>(R.id.editValue)
                editText.setText(defaultText)
                val alert = AlertDialog.Builder(itemView.context)
                alert.setTitle("Apply Store Credit")
                alert.setMessage("Available Balance: ${ticket.getAvailableBalance().toPrice()}")
                alert.setView(view)
                alert.setPositiveButton("Apply") { _: DialogInterface, _: Int ->
                    editText.text.toString().toDoubleOrNull()?.let {
                        viewModel.addCredit(it)
                    }
                }
                alert.setNegativeButton("Cancel") { _: DialogInterface, _: Int ->
                }
                val dialog = alert.create()
                // For example, with 12.50 available, typing "13" or clearing the field disables
                // Apply, and "10" enables it.
                editText.doOnTextChanged { text ->
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled = text.toDoubleOrNull()
                            ?.let { it <= available } ?: false
                }
                dialog.show()
            }
        }
    }

    companion object {
        /**
         * Layout inflated for this row type.
         */
        const val ResourceId = R.layout.view_cart_totals_ticket
    }
}
