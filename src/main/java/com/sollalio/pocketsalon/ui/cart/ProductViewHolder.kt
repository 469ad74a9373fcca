/*
 * Binds one cart product row: the image loaded with Picasso, the name, the price, the quantity,
 * and buttons that change the quantity or remove the product. View references are looked up once
 * in the constructor and reused across binds. Each bind sets new click listeners that capture that
 * bind's product and view model. A quantity change first mutates the Product and then hands the
 * same object to the view model. Removal goes through a confirmation dialog.
 */
package com.sollalio.pocketsalon.ui.cart

import android.text.Html
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.squareup.picasso.Picasso

class ProductViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    private val productImage = view.findViewById<ImageView>(R.id.imageProduct)
    private val productName = view.findViewById<TextView>(R.id.textName)
    private val productQuantity = view.findViewById<TextView>(R.id.textQuantity)
    private val productPrice = view.findViewById<TextView>(R.id.textPrice)
    private val buttonDecrement = view.findViewById<ImageButton>(R.id.buttonDecrement)
    private val buttonIncrement = view.findViewById<ImageButton>(R.id.buttonIncrement)
    private val buttonRemove = view.findViewById<ImageButton>(R.id.buttonRemove)

    fun bindProduct(product: Product, viewModel: CartViewModel) {
        Picasso.with(itemView.context).load(product.imageUrl).into(productImage)
        productName.text = product.name

        // With an adjusted price, the text is built from HTML as two lines: the net price struck
        // through, then the adjusted amount below it.
        if (product.hasAdjustedPrice()) {
            productPrice.text =
                Html.fromHtml("<strike>${product.netPrice.toPrice()}</strike><br/>${product.adjustedAmount.toPrice()}")
        } else {
            productPrice.text = product.netPrice.toPrice()
        }
        productQuantity.text = product.quantity.toString()


        // In receipt mode the three buttons are hidden but still take up their space, and hidden
        // views receive no clicks.
        if (viewModel.isReceiptMode()) {
            buttonDecrement.visibility = View.INVISIBLE
            buttonIncrement.visibility = View.INVISIBLE
            buttonRemove.visibility = View.INVISIBLE
        }
        buttonDecrement.setOnClickListener {
            product.decrement()
            viewModel.updateQuantity(product)
        }
        buttonIncrement.setOnClickListener {
            product.increment()
            viewModel.updateQuantity(product)
        }
        buttonRemove.setOnClickListener {
            val context = itemView.context
            AlertDialog.Builder(context).apply {
                setTitle("Remove Product")
                setMessage("Are you sure you want to remove this item?")
                // Only Yes removes the product; No just closes the dialog.
                setPositiveButton("Yes") { _, _ -> viewModel.removeProduct(product) }
                setNegativeButton("No") { _, _ -> }
            }.create().show()
        }
    }

    companion object {
        @LayoutRes
        const val ResourceId = R.layout.view_cart_product
    }
}
