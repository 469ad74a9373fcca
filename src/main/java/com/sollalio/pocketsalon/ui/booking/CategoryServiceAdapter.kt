/*
 * Shows a category's services in a RecyclerView with two row layouts. Web-bookable services get a
 * tappable row that reports the chosen service through serviceSelected. Other services get a row
 * with the store's phone number, and its call button fires phoneClicked. getItemViewType picks the
 * layout, onCreateViewHolder inflates it by type, and onBindViewHolder fills the row according to
 * the holder class. The services list may be null, which shows no rows; assigning a new list does
 * not notify the adapter, so callers must do that themselves.
 */
package com.sollalio.pocketsalon.ui.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Store

import timber.log.Timber

class CategoryServiceAdapter(
    var services: List<Department.Service>?
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Set by the owner after construction; while it is null, taps on bookable rows do nothing.
     */
    var serviceSelected: ((Department.Service) -> Unit)? = null
    /**
     * Fired by the call button of non-bookable rows; the adapter itself does not dial.
     */
    var phoneClicked: (() -> Unit)? = null

    override fun getItemCount() = services?.size ?: 0

    override fun getItemViewType(position: Int): Int {
        // 0 marks a web-bookable row and 1 a non-bookable one; a null list also falls back to 0.
        val service = services?.get(position) ?: return 0
        return if (service.isWebBookable) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, type: Int): RecyclerView.ViewHolder {
        return when {
            // Any type other than 1, including the fallback 0, gets the selection row.
            type != 1 -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_service_selection_item,
                    parent, false
                )
                ServiceItemViewHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_non_bookable_service_item,
                    parent, false
                )
                NonBookableServiceViewHolder(view)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // With no list the recycled row keeps whatever it showed before.
        val service = services?.get(position) ?: return
        if (holder is ServiceItemViewHolder) {
            holder.departmentTitle.text = service.serviceName
        }
        if (holder is NonBookableServiceViewHolder) {
            Timber.d(service.serviceName.toString())
            holder.itemView.findViewById<TextView>(R.id.service_name_title)
                .text = service.serviceName
            // The number comes from the current store at each bind, so a change shows only once
            // rows rebind.
            holder.itemView.findViewById<Button>(R.id.call_button)
                .text = Store.current.telephone
            // The listener is replaced on every bind and reads phoneClicked only when clicked, so
            // a callback set after binding still applies.
            holder.itemView.findViewById<Button>(R.id.call_button).setOnClickListener {
                phoneClicked?.invoke()
            }
        }

    }

    // web-bookable service row
    inner class ServiceItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up once per holder and reused across binds.
         */
        val departmentTitle = itemView.findViewById<TextView>(R.id.service_category_name)
        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, not bind time, so the service matches the
                // row even after the list shifts; -1 while the list updates finds no service.
                val service = services?.getOrNull(adapterPosition) ?: return@setOnClickListener
                this@CategoryServiceAdapter.serviceSelected?.invoke(service)
            }
        }
    }

    /**
     * Holds no views of its own, so onBindViewHolder finds the title and call button on every
     * bind.
     */
    inner class NonBookableServiceViewHolder(view: View) : RecyclerView.ViewHolder(view)

}
