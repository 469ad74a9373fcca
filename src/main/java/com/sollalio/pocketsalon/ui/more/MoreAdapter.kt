/*
 * Drives the fixed menu of the More screen, with one row per MoreViewType constant in declaration
 * order, all inflated from one layout. onBindViewHolder matches the row position against each
 * constant's ordinal to pick the title. For the sign-out row, it also swaps the chevron for a
 * power icon. A click reports only the adapter position through onPositionClicked, so the listener
 * has to map it back using the same ordinals.
 */
package com.sollalio.pocketsalon.ui.more

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R

class MoreAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Listener called with position clicked (only on clicks)
    var onPositionClicked: ((Int) -> Unit)? = null

    /**
     * The order of these constants is the row order: adding or reordering them shifts both the
     * title each position shows and the position a click reports.
     */
    enum class MoreViewType {
        SalonInformation,
        MyDetails,
        MyUpcomingAppointments,
        MyHistory,
        ChangeSalon,
        AppSettings,
        SignOut
    }

    override fun getItemCount(): Int {
        // This gives seven rows, one per constant; for example, SignOut is position 6.
        return MoreViewType.values().size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.recyclerview_more_item, parent, false)
        // viewType is ignored, so every row shares one layout and holder type.
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val title = holder.itemView.findViewById<TextView>(R.id.moreSectionTitle)
        // Every row starts with the chevron and no power icon, so a recycled sign-out holder shows
        // neither of its own.
        holder.itemView.findViewById<ImageView>(R.id.image_chevron).visibility = View.VISIBLE
        holder.itemView.findViewById<ImageView>(R.id.image_power).visibility = View.GONE
        if (position == MoreViewType.SalonInformation.ordinal) {
            title.text = "Salon Information"
        } else if (position == MoreViewType.MyDetails.ordinal) {
            title.text = "My Details"
        } else if (position == MoreViewType.MyUpcomingAppointments.ordinal) {
            title.text = "My Upcoming Appointments"
        } else if (position == MoreViewType.MyHistory.ordinal) {
            title.text = "My History"
        } else if (position == MoreViewType.ChangeSalon.ordinal) {
            // Unlike the other rows, this title comes from a string resource rather than a
            // literal.
            title.text = holder.itemView.context.getString(R.string.change_location)
        } else if (position == MoreViewType.AppSettings.ordinal) {
            title.text = "App Settings"
        } else if (position == MoreViewType.SignOut.ordinal) {
            title.text = "Sign Out"
            val chevron = holder.itemView.findViewById<ImageView>(R.id.image_chevron)
            // INVISIBLE hides the chevron but keeps its space in the layout, while the power icon
            // that was reset to GONE above is shown here.
            chevron.visibility = View.INVISIBLE
            val powerImage = holder.itemView.findViewById<ImageView>(R.id.image_power)
            powerImage.visibility = View.VISIBLE
        }
    }

    /**
     * View holder that reports clicks through [onPositionClicked].
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        init {
            itemView.setOnClickListener {
                // adapterPosition can be RecyclerView.NO_POSITION, which is -1, while a row is
                // being removed, and it is passed on unchanged.
                onPositionClicked?.invoke(adapterPosition)
            }
        }
    }
}
