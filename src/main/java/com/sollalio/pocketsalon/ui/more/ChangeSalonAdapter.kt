/*
 * Builds one section of a sectioned list, in one of two modes chosen by whether the constructor
 * gets a list. With a list of stores, it shows a header naming the current company and one row per
 * store, and a tapped row hands that store to storeSelected. With null, it shows a single sign-out
 * row under a header naming the current store, and a tap calls signoutSelected. The caller sets
 * the callbacks after construction, and a tap whose callback is unset does nothing.
 */
package com.sollalio.pocketsalon.ui.more

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Store

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class ChangeSalonAdapter(private val salons: List<Store>?) : StatelessSection(
    SectionParameters.builder()
        .headerResourceId(R.layout.recyclerview_change_salon_header)
        .itemResourceId(R.layout.recyclerview_change_salon_item)
        .build()
) {
    /**
     * The click handler tells the sign-out row apart by comparing the row label with this value,
     * so both must stay identical.
     */
    val signOut = "Sign Out"
    var storeSelected: ((Store) -> Unit)? = null
    var signoutSelected: (() -> Unit)? = null

    override fun getContentItemsTotal(): Int {
        // A null list means sign-out mode, which has exactly one row; an empty list gives no rows.
        return if (salons == null) 1 else salons.size
    }

    override fun onBindItemViewHolder(viewHolder: RecyclerView.ViewHolder?, position: Int) {
        val itemHolder = viewHolder as ChangeSalonItemViewHolder
        salons?.let {
            // Here position is counted within this section, so 0 is the first store, unlike the
            // adapter-wide position used on click.
            val store = salons[position]
            itemHolder.textView.text = store.name
        } ?: run {
            itemHolder.textView.text = signOut
            // The power icon marks the sign-out row.
            itemHolder.imageView.visibility = View.VISIBLE
        }
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        val headerHolder = holder as ChangeSalonHeaderViewHolder
        salons?.let {
            headerHolder.textView.text =
                "Change to one of ${Company.current.name} other\n locations"
        } ?: run {
            headerHolder.textView.text =
                "Sign out of ${Store.current.name} to find a different company"
        }
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        return ChangeSalonHeaderViewHolder(view!!)
    }

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        return ChangeSalonItemViewHolder(view!!)
    }

    inner class ChangeSalonItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.storeName)
        val imageView: ImageView = itemView.findViewById(R.id.image_power)
        init {
            itemView.setOnClickListener {
                // A row whose label equals the sign-out text calls signoutSelected, and any other
                // row maps its position back to a store.
                if(textView.text==signOut){
                    signoutSelected?.invoke()
                }else {
                    // The section header occupies the first adapter position
                    salons?.let {
                        // For example, the second store sits at adapter position 2 and resolves to
                        // salons[1].
                        storeSelected?.invoke(salons.get(adapterPosition - 1))
                    }
                }
            }
        }
    }

    inner class ChangeSalonHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val textView: TextView = itemView.findViewById(R.id.headerTextView)
    }
}
