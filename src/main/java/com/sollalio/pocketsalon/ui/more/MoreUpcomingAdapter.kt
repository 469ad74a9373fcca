/*
 * Describes one list section per appointment: a header bound to the whole appointment, followed by
 * one item row per service. The library sizes the section from getContentItemsTotal, then calls
 * the bind methods with positions counted inside this section. Rows can open staff messaging
 * through the optional onMessageClicked callback.
 */
package com.sollalio.pocketsalon.ui.more

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.ui.booking.AppointmentHeaderViewHolder
import com.sollalio.pocketsalon.ui.booking.AppointmentServiceViewHolder
import io.github.luizgrp.sectionedrecyclerviewadapter.SectionParameters
import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection

class MoreUpcomingAdapter(private val appointment: Appointment) : StatelessSection(
    SectionParameters.builder()
        .itemResourceId(R.layout.recyclerview_upcoming_appt_service_item)
        .headerResourceId(R.layout.recyclerview_upcoming_appt_header_item)
        .build()
) {

    /**
     * This must be set before rows bind, because each row receives the value current at bind time;
     * null passes no handler.
     */
    var onMessageClicked: ((staffName:String?,staffId:Long?) -> Unit)? = null

    /**
     * Null services give zero items, so the section shows only its header.
     */
    override fun getContentItemsTotal() = appointment.services?.size ?: 0

    override fun getItemViewHolder(view: View?): RecyclerView.ViewHolder {
        // assert runs only when JVM assertions are enabled, but the !! below throws on null in
        // every case.
        assert(view != null)
        return AppointmentServiceViewHolder(view!!)
    }

    override fun getHeaderViewHolder(view: View?): RecyclerView.ViewHolder {
        assert(view != null)
        return AppointmentHeaderViewHolder(view!!)
    }

    /**
     * position is an index into this appointment's services, matching the count from
     * getContentItemsTotal.
     */
    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder?, position: Int) {
        (holder as AppointmentServiceViewHolder).let { serviceViewHolder ->
            appointment.services?.get(position)?.let {
                serviceViewHolder.setupForHistory(it, onMessageClicked)
            }
        }
    }

    /**
     * The cast relies on header holders coming from getHeaderViewHolder.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder?) {
        (holder as AppointmentHeaderViewHolder).apply {
            setup(appointment)
        }
    }
}
