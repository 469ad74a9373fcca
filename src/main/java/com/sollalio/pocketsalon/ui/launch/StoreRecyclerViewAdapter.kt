/*
 * Displays a list of Store rows and passes taps to an optional listener. Each inflated row gets a
 * StoreViewHolder; on bind it fills in the id, name, address and phone text and replaces the row's
 * click listener with one that captures that row's store. Because of this, a recycled view reports
 * the store it currently shows.
 */
package com.sollalio.pocketsalon.ui.launch

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Store

/**
 * [RecyclerView.Adapter] that can display a [Store].
 */
class StoreRecyclerViewAdapter(
    private val stores: List<Store>,
    val mListener: OnListFragmentInteractionListener?)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun getItemCount(): Int = stores.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.list_item_store, parent, false)
        return StoreViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is StoreViewHolder)
            // The type check leaves other holder types unbound, though this adapter only ever
            // creates StoreViewHolder.
            holder.bindStore(stores[position])
    }

    inner class StoreViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        fun bindStore(store: Store) {
            // The lookups run on every bind instead of being cached in the holder.
            val idView: TextView = itemView.findViewById(R.id.textId)
            // The string template turns the numeric id into its decimal text.
            idView.text = "${store.id}"

            val nameView: TextView = itemView.findViewById(R.id.textName)
            nameView.text = store.name

            val addressView: TextView = itemView.findViewById(R.id.textAddress)
            addressView.text = store.address1

            val phoneView: TextView = itemView.findViewById(R.id.textPhone)
            phoneView.text = store.telephone

            with(itemView) {
                // Set on every bind, so the listener from the row's previous store is replaced.
                setOnClickListener {
                    // With a null listener, a tap does nothing.
                    mListener?.onListFragmentInteraction(store)
                }
            }
        }
    }

    /**
     * Notified when a store row is tapped.
     */
    interface OnListFragmentInteractionListener {
        fun onListFragmentInteraction(item: Store)
    }
}
