/*
 * Drives the cart list by asking CartViewModel for the row count and the row type at each
 * position. It maps each type to an integer view type, inflates the matching holder for that
 * integer, then binds the holder with the row's data. The integer from getItemViewType must reach
 * a branch in onCreateViewHolder, and onBindViewHolder casts the holder to the class created for
 * that integer, so these three methods have to change together. updateItem swaps the view model
 * and redraws every row.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.ui.HeaderViewHolder
import com.sollalio.pocketsalon.ui.products.ProductCarouselViewHolder
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class CartAdapter(var viewModel: CartViewModel, val context: Context?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Each value's ordinal is the view type integer passed from getItemViewType to
     * onCreateViewHolder, so reordering or inserting values changes those numbers; both sides read
     * this same enum and stay in step. getItemViewType never returns Unknown or CartHeader, so no
     * holder is created for them.
     */
    enum class ViewHolderType() {
        Unknown,
        CartHeader,
        CartSubHeader,
        Title,
        Product,
        Service,
        ServiceCharge,
        OrderTotals,
        TicketTotals,
        ReceiptTotals,
        OrderComplete,
        Carousel,
        Shipping,
        Address,
    }

    /**
     * Holder with no binding logic, used for the sub-header row, whose layout needs no data.
     */
    class StaticViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    }

    /**
     * Set through setOnItemClickListener; null means no listener is held.
     */
    private var itemClickListener: ((Int) -> Unit)? = null

    override fun getItemCount(): Int {
        return viewModel.itemCount()
    }

    override fun getItemViewType(position: Int): Int {
        val itemType = viewModel.itemTypeAt(position)
        // The when is used as a value and has no else, so it must cover every ItemType, and a new
        // subtype will not compile until it is mapped here. CartHeader, Title and SubTitle all
        // share the Title view type, so one HeaderViewHolder layout serves all three.
        return when (itemType) {
            is CartViewModel.ItemType.CartHeader -> ViewHolderType.Title.ordinal
            is CartViewModel.ItemType.CartSubHeader -> ViewHolderType.CartSubHeader.ordinal
            is CartViewModel.ItemType.Title -> ViewHolderType.Title.ordinal
            is CartViewModel.ItemType.SubTitle -> ViewHolderType.Title.ordinal
            is CartViewModel.ItemType.ProductItem -> ViewHolderType.Product.ordinal
            is CartViewModel.ItemType.ServiceItem -> ViewHolderType.Service.ordinal
            is CartViewModel.ItemType.ServiceChargeItem -> ViewHolderType.ServiceCharge.ordinal
            is CartViewModel.ItemType.OrderTotals -> ViewHolderType.OrderTotals.ordinal
            is CartViewModel.ItemType.TicketTotals -> ViewHolderType.TicketTotals.ordinal
            is CartViewModel.ItemType.ReceiptTotals -> ViewHolderType.ReceiptTotals.ordinal
            is CartViewModel.ItemType.OrderComplete -> ViewHolderType.OrderComplete.ordinal
            is CartViewModel.ItemType.RecommendedProducts -> ViewHolderType.Carousel.ordinal
            is CartViewModel.ItemType.Shipping -> ViewHolderType.Shipping.ordinal
            is CartViewModel.ItemType.Address -> ViewHolderType.Address.ordinal
        }
    }

    /**
     * Every branch inflates with attachToRoot false because RecyclerView attaches the view itself.
     * A view type with no branch, such as Unknown's ordinal, throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            ViewHolderType.Title.ordinal -> { HeaderViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_more_my_details_header_item,
                    parent,
                    false
                )
            ) }
            ViewHolderType.CartSubHeader.ordinal -> { StaticViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.view_cart_subheader,
                    parent,
                    false,
                )
            ) }
            ViewHolderType.Product.ordinal -> { ProductViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_product, parent, false)) }
            ViewHolderType.Service.ordinal -> { ServiceViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_service, parent, false)) }
            ViewHolderType.ServiceCharge.ordinal -> { ServiceChargeViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_servicecharge, parent, false)) }
            ViewHolderType.OrderTotals.ordinal -> { OrderTotalsViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_totals_order, parent, false)) }
            ViewHolderType.TicketTotals.ordinal -> { TicketTotalsViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_totals_ticket, parent, false)) }
            ViewHolderType.ReceiptTotals.ordinal -> { ReceiptTotalsViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_totals_receipt, parent, false)) }
            ViewHolderType.OrderComplete.ordinal -> { OrderCompleteViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_complete, parent, false)) }
            // Unlike the other holders, which get only the inflated view, the carousel holder also
            // receives the parent's context.
            ViewHolderType.Carousel.ordinal -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.view_cart_carousel, parent, false)
                ProductCarouselViewHolder(parent.context, view) }
            ViewHolderType.Address.ordinal -> { AddressViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_address, parent, false)) }
            ViewHolderType.Shipping.ordinal -> { ShippingViewHolder(LayoutInflater.from(parent.context).inflate(
                R.layout.view_cart_shipping, parent, false)) }
            else -> throw Exception("unhandled type")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The row type is read again for this position instead of from the holder, so the view
        // model must return the same type it gave getItemViewType here; otherwise the cast in the
        // branch fails with ClassCastException.
        val itemType = viewModel.itemTypeAt(position)
        when (itemType) {
            is CartViewModel.ItemType.CartHeader -> {
                val header = holder as HeaderViewHolder
                // For example, with a title such as "Cart at %s" and a null store name, the header
                // reads "Cart at ???".
                val name = Store.current.name ?: "???"
                // String.format passes one argument, so a title with two %s specifiers throws
                // MissingFormatArgumentException. The formatted result is then parsed as HTML, so
                // the title may carry markup.
                val title = String.format(itemType.title, name)
                val spanned = Html.fromHtml(title)
                header.setSpanned(spanned)
            }
            is CartViewModel.ItemType.CartSubHeader -> {
            }
            is CartViewModel.ItemType.Title -> {
                // The spanned flag chooses between parsing the title as HTML and showing it as
                // plain text on the same holder.
                if (itemType.spanned) {
                    val title = holder as HeaderViewHolder
                    title.setHtml(itemType.title)
                } else {
                    val title = holder as HeaderViewHolder
                    title.setText(itemType.title)
                }
            }
            // SubTitle rows get a Title holder too, and show their title as plain text.
            is CartViewModel.ItemType.SubTitle -> {
                (holder as HeaderViewHolder).setText(itemType.title)
            }
            is CartViewModel.ItemType.ProductItem -> {
                (holder as ProductViewHolder).bindProduct(itemType.product, viewModel)
            }
            is CartViewModel.ItemType.ServiceItem -> {
                (holder as ServiceViewHolder).bindService(itemType.service, viewModel)
            }
            is CartViewModel.ItemType.ServiceChargeItem -> {
                (holder as ServiceChargeViewHolder).bind(itemType.service)
            }
            is CartViewModel.ItemType.OrderTotals -> {
                (holder as OrderTotalsViewHolder).bind(itemType.order)
            }
            is CartViewModel.ItemType.TicketTotals -> {
                (holder as TicketTotalsViewHolder).bind(itemType.ticket, viewModel)
            }
            is CartViewModel.ItemType.ReceiptTotals -> {
                (holder as ReceiptTotalsViewHolder).bind(viewModel.order, viewModel.ticket)
            }
            is CartViewModel.ItemType.OrderComplete -> {
                (holder as OrderCompleteViewHolder).bind(viewModel)
            }
            is CartViewModel.ItemType.RecommendedProducts -> {
                (holder as ProductCarouselViewHolder).bind()
            }
            is CartViewModel.ItemType.Address -> {
                (holder as AddressViewHolder).bind(viewModel)
            }
            is CartViewModel.ItemType.Shipping -> {
                (holder as ShippingViewHolder).bind(viewModel)
            }
            else -> throw Exception("unhandled type")
        }

    }

    /**
     * After the model is replaced, notifyDataSetChanged rebinds every visible row with no per-item
     * animation, and getItemCount and itemTypeAt then read from the new model.
     */
    fun updateItem(cartViewModel: CartViewModel) {
        viewModel = cartViewModel
        notifyDataSetChanged()
    }
    /**
     * Replaces any earlier callback; passing null clears it.
     */
    fun setOnItemClickListener(clickListener: ((Int) -> Unit)?) {
        itemClickListener = clickListener
    }
}
