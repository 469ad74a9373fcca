/*
 * Feeds the history list from HistoryViewModel and holds no data of its own: the row count, each
 * row's type and each row's contents are read from the view model on every call. getItemViewType
 * turns each row's ItemType into an int. onCreateViewHolder picks a layout and holder for that
 * int, and onBindViewHolder looks up the ItemType again, casts the holder to match and fills it.
 * Title and Empty rows share one layout and holder class. Nothing here observes the view model, so
 * callers must call update after its items change.
 */
package com.sollalio.pocketsalon.ui.more.history

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.ui.HeaderViewHolder
import com.sollalio.pocketsalon.viewmodel.HistoryViewModel
import com.sollalio.pocketsalon.viewmodel.HistoryViewModel.ItemType

class HistoryAdapter(val viewModel: HistoryViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Passed to each product row when that row is bound; while it is null, tapping a product's add
     * button does nothing.
     */
    private var clickListener: ((Product) -> Unit)? = null
    override fun getItemCount(): Int {
        return viewModel.itemCount()
    }

    override fun getItemViewType(position: Int): Int {
        // RecyclerView only recycles holders between rows with the same int, so rows of one
        // ItemType reuse each other's holders.
        return viewModel.itemType(position).ordinal()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // viewType is the ordinal of the item's ItemType
        return when (viewType) {

            // These must match the ordinals viewModel gives each ItemType.
            // onBindViewHolder casts the holder by ItemType, so a mismatch throws
            // ClassCastException.
            ItemType.Header.ordinal -> {
                val view = LayoutInflater
                        .from(parent.context).inflate(HistoryHeaderViewHolder.ResourceId, parent, false)
                HistoryHeaderViewHolder(view, viewModel)
            }
            ItemType.Title.ordinal -> {
                val view = LayoutInflater
                        .from(parent.context).inflate(R.layout.recyclerview_more_my_details_header_item, parent, false)
                HeaderViewHolder(view)
            }
            ItemType.ProductItem.ordinal -> {
                val view = LayoutInflater
                        .from(parent.context).inflate(HistoryProductViewHolder.ResourceId, parent, false)
                HistoryProductViewHolder(view)
            }
            ItemType.ServiceItem.ordinal -> {
                val view = LayoutInflater
                        .from(parent.context).inflate(R.layout.view_history_service, parent, false)
                HistoryServiceViewHolder(view, viewModel)
            }
            ItemType.OrderItem.ordinal -> {
                val view = LayoutInflater
                        .from(parent.context).inflate(HistoryOrderViewHolder.ResourceId, parent, false)
                HistoryOrderViewHolder(view, viewModel)
            }
            ItemType.Empty.ordinal -> {
                val view = LayoutInflater
                        .from(parent.context).inflate(R.layout.recyclerview_more_my_details_header_item, parent, false)
                HeaderViewHolder(view)
            }
            else -> {
                // Reached by any view type without a case above, so a new ItemType needs a branch
                // here as well as in onBindViewHolder.
                throw Exception("unhandled type")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {

        // The ItemType is read again because the int view type does not carry the row's payload
        // (text, product, service or order).
        val type = viewModel.itemType(position)
        // A Title with null text shows "Error", while Empty text is passed on as it is.
        when (type) {

            is ItemType.Header -> {
                (holder as HistoryHeaderViewHolder).bind()
            }
            is ItemType.Title -> {
                (holder as HeaderViewHolder).setText(type.text ?: "Error")
            }
            is ItemType.ProductItem ->{
                (holder as HistoryProductViewHolder).bind(type.product, clickListener)
            }
            is ItemType.ServiceItem ->{
                (holder as HistoryServiceViewHolder).bind(type.service)
            }
            is ItemType.OrderItem ->{
                (holder as HistoryOrderViewHolder).bind(type.order)
            }
            is ItemType.Empty -> {
                (holder as HeaderViewHolder).setText(type.text)
            }
        }
    }

    fun update() {
        // Rebinds every row from the view model, because the adapter keeps no copy of the items to
        // compare against.
        notifyDataSetChanged()
    }



    /**
     * Each product holder takes the listener when it is bound, so a new listener reaches rows
     * already on screen only after they are bound again, for example through update.
     */
    fun setOnProductClickListener(clickListener: ((Product) -> Unit)?){
        this.clickListener = clickListener
    }

}
