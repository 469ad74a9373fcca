/*
 * Lists staff members as selectable rows for choosing a service provider. setServiceProviders
 * replaces the list and redraws every row. onBindViewHolder hands each staff entry to its holder's
 * bind, which fills in the name, category, price, duration and photo. A tap sends the staff at the
 * row's current position to providerSelected.
 */
package com.sollalio.pocketsalon.ui.booking

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.html
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Staff
import com.squareup.picasso.Picasso

class ProviderSelectionAdapter()  : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Null until it is set, and while null getItemCount reports 0 rows.
     */
    var providers: List<Staff>? = null
    var providerSelected : ((Staff) -> Unit)? = null

    override fun getItemCount(): Int = providers?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_provider_selection_item, parent, false)
        return ServiceProviderViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ServiceProviderViewHolder) {
            providers?.get(position)?.let {
                holder.bind(it)
            }
        }
    }

    fun setServiceProviders(staff: List<Staff>) {
        this.providers = staff
        // The whole list is swapped at once, so every row is rebound instead of tracking
        // individual changes.
        notifyDataSetChanged()
    }

    inner class ServiceProviderViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                // adapterPosition is -1 while a row is being removed, which finds no staff.
                providers?.getOrNull(adapterPosition)?.let { staff ->
                    providerSelected?.invoke(staff)
                }
            }
        }

        fun bind(staff: Staff) {
            itemView.findViewById<TextView>(R.id.staff_name).apply {
                text = staff.name
            }

            itemView.findViewById<TextView>(R.id.staff_title).apply {
                text = staff.category?.name
            }

            // A null price shows as N/A. The price is always wrapped in bold, and with startingAt
            // set it reads, for example, Starting at <b>N/A</b>.
            val priceText = staff.price?.toPrice() ?: "N/A"
            itemView.findViewById<TextView>(R.id.staff_price).apply {
                val startingText = if (staff.startingAt) "Starting at <b>" else "<b>"
                html = "${startingText}$priceText</b>"
            }

            itemView.findViewById<TextView>(R.id.staff_time).apply { 
                // The duration gets an m suffix, so 45 becomes 45m.
                text = "${staff.duration}m"
            }

            // Picasso shows the placeholder in the row until the image at imageUrl loads.
            val creator = Picasso.with(itemView.context).load(staff.imageUrl)
            creator.placeholder(R.drawable.generic_man_white)
            creator.into(itemView.findViewById<ImageView>(R.id.staff_image))
        }
    }
}
