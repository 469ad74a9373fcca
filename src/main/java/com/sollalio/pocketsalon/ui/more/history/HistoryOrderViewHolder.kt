/*
 * Shows one past order as a table: subtotal, tax and total, then one row for each product and each
 * service, and a button that asks the view model to send the receipt. Item rows are inflated at
 * bind time and tagged through their content description, so a recycled holder can find and remove
 * the rows it added for an earlier order. The products and services header rows stay in the table
 * and are only shown or hidden, which keeps the insert indexes below fixed.
 */
package com.sollalio.pocketsalon.ui.more.history

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.html
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.viewmodel.HistoryViewModel
import timber.log.Timber

class HistoryOrderViewHolder(view: View, val viewModel: HistoryViewModel) : RecyclerView.ViewHolder(view) {


    companion object {
        @LayoutRes
        const val ResourceId = R.layout.view_history_order
    }


    /**
     * The root view of the layout must be a TableLayout, or this cast throws.
     */
    fun getParent() = (this.itemView as TableLayout)
    fun bind(order: Order) {
        // For example, productAmount 10 and serviceAmount 20 give a subtotal of 30, and with
        // taxAmount 3 the total shown is 33.
        val subtotal = order.productAmount + order.serviceAmount
        itemView.findViewById<TextView>(R.id.textSubtotal).text = subtotal.toPrice()
        val tax = order.taxAmount
        itemView.findViewById<TextView>(R.id.textTax).text = tax.toPrice()
        itemView.findViewById<TextView>(R.id.textTotal).text = (subtotal + tax).toPrice()

        // Without this step, a recycled holder would keep the rows of the previous order next to
        // the new ones.
        val removeViews = ArrayList<View>()
        getParent().findViewsWithText(removeViews, "Tagged", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION)
        removeViews.forEach { getParent().removeView(it) }


        // A null product list counts as empty and hides the products header row.
        if(order.products?.size ?: 0 > 0) {
            itemView.findViewById<TableRow>(R.id.rowProducts).visibility = View.VISIBLE

            // Every row is inserted at index 1, right after the table's first child, so each new
            // product lands above the one before it and products appear in reverse list order.
            order.products?.forEach {
                Timber.d("adding row")
                val inflater = itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val row = inflater.inflate(R.layout.row_more_detail, getParent(), false)
                row.contentDescription = "Tagged"
                row.findViewById<TextView>(R.id.textName).text = it.name.toString()
                row.findViewById<TextView>(R.id.textPrice).text = it.amount.toPrice()

                // Add the row to the table layout.
                getParent().addView(row, 1)

            }

        }else{

            itemView.findViewById<TableRow>(R.id.rowProducts).visibility = View.GONE
        }

        if(order.services?.size ?: 0 > 0) {
            itemView.findViewById<TableRow>(R.id.rowServices).visibility = View.VISIBLE

            // Rows go in after the first child, the product rows and one more child, at products
            // size + 2. With 3 products that is index 5, and with none it is 2, which still works
            // because a hidden products header counts as a child. Services also end up in reverse
            // order.
            order.services?.forEach {
                Timber.d("adding row")
                val inflater = itemView.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
                val row = inflater.inflate(R.layout.row_more_detail, getParent(), false)
                row.contentDescription = "Tagged"
                row.findViewById<TextView>(R.id.textName).html = itemView.context.getString(R.string.service_name_with_staff, it.name, it.staffName)
                row.findViewById<TextView>(R.id.textPrice).text = it.amount.toPrice()

                // Add the row to the table layout.
                getParent().addView(row, (order.products?.size ?: 0) + 1 + 1)

            }

        }else{

            itemView.findViewById<TableRow>(R.id.rowServices).visibility = View.GONE
        }

        // Replaces the listener from any earlier bind, so the button sends the order this holder
        // shows now.
        itemView.findViewById<Button>(R.id.buttonSend).setOnClickListener { viewModel.sendReceipt(order) }

    }


}
