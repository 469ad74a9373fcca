/*
 * Shows a dialog for adding one product to the cart: create serializes the Product to JSON in the
 * arguments, setArguments decodes it back into product, and the buttons edit its quantity and
 * delivery choice before handing it to the shared CartViewModel. onAttach must run before
 * onViewCreated, since the click handlers and observers use viewModel. The dialog closes itself
 * when the order or ticket LiveData emits after the user has chosen pickup or shipping. It shows
 * any error string as a message.
 */
package com.sollalio.pocketsalon.ui.products

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.core.os.bundleOf
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Ticket
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.squareup.moshi.Moshi

class AddProductDialog : AppCompatDialogFragment() {
    /**
     * Obtained from the activity-scoped provider, so it is shared with the host activity; left
     * uninitialized if the context is not a FragmentActivity.
     */
    private lateinit var viewModel: CartViewModel
    var product: Product? = null
    /**
     * Stays false until pickup or ship is pressed and is never reset, so values the observers get
     * before that leave the dialog open, including the latest value LiveData replays on
     * subscribing.
     */
    var listenNow = false

    companion object {
        fun create(product: Product, fragmentManager: FragmentManager) {
            // The default Moshi adapter here must match the one in setArguments, or the product
            // cannot be read back.
            val encoded = Moshi.Builder().build().adapter(Product::class.java).toJson(product)
            val dialog = AddProductDialog()
            dialog.arguments = bundleOf("product" to encoded)
            dialog.show(fragmentManager, "product")
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.dialog_add_product, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Clears the window's own background so only the inflated layout is drawn.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        requireView().findViewById<ImageButton>(R.id.buttonDecrement).setOnClickListener {
            // Product.decrement stops at 1.
            product?.decrement()
            updateUI()
        }
        requireView().findViewById<ImageButton>(R.id.buttonIncrement).setOnClickListener {
            product?.increment()
            updateUI()
        }
        requireView().findViewById<Button>(R.id.buttonPickup).setOnClickListener {
            product?.let {
                // Pickup and ship differ only in this flag; both mark the dialog as waiting and
                // send the edited product to the view model.
                it.shipToHome = false
                listenNow = true
                viewModel.update(it)
            }

        }
        requireView().findViewById<Button>(R.id.buttonShip).setOnClickListener {
            product?.let {
                it.shipToHome = true
                listenNow = true
                viewModel.update(it)
            }
        }
        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            dismiss()
        }
        viewModel.currentOrder.observe(this, Observer<Order> {
            if (listenNow)
                dismiss()
        })
        viewModel.currentTicket.observe(this, Observer<Ticket> {
            if (listenNow)
                dismiss()
        })
        viewModel.error.observe(this, Observer<String> {
            it?.let { showMessage(it) }
        })
        updateUI()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    /**
     * Overridden so the product is decoded as soon as arguments are set; super stores the bundle,
     * so a recreated dialog decodes the same product again.
     */
    override fun setArguments(args: Bundle?) {
        super.setArguments(args)
        args?.let {
            it.getString("product")?.let { encoded ->
                val adapter = Moshi.Builder().build().adapter(Product::class.java)
                // fromJson can return null, in which case product stays null and updateUI and
                // every button handler do nothing.
                product = adapter.fromJson(encoded)
            }
        }
    }

    private fun updateUI() {
        product?.let {
            requireView().findViewById<TextView>(R.id.textName).text = it.name
            requireView().findViewById<TextView>(R.id.textQuantity).text = product?.quantity.toString()
            requireView().findViewById<TextView>(R.id.textPrice).text = product?.price?.toPrice()
            // A product with stock 0 hides pickup, and one with canShip false hides shipping; with
            // both, only cancel is left.
            if (it.stock > 0) {
                requireView().findViewById<Button>(R.id.buttonPickup).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.buttonPickup).visibility = View.GONE
            }
            if (it.canShip) {
                requireView().findViewById<Button>(R.id.buttonShip).visibility = View.VISIBLE
            } else {
                requireView().findViewById<Button>(R.id.buttonShip).visibility = View.GONE
            }
        }
    }
}
