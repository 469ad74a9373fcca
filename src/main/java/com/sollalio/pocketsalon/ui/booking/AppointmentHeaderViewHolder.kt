/*
 * Binds one appointment-day header row in a RecyclerView. setup writes the formatted date and
 * wires two buttons to the appointment passed in. The calendar button builds an insert intent from
 * the first service and starts whatever activity handles it. The overflow button opens a dialog,
 * and the chosen label is matched against fixed strings to call AppointmentsViewModel.confirm or
 * cancelAll. Each setup call replaces the listeners, so a recycled row acts on its latest
 * appointment.
 */
package com.sollalio.pocketsalon.ui.booking

import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toDisplayFormat
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel

class AppointmentHeaderViewHolder(view: View): RecyclerView.ViewHolder(view) {

    val moreButton = itemView.findViewById<ImageButton>(R.id.moreButton)
    val addToCalendarButton = itemView.findViewById<Button>(R.id.addToCalendarButton)

    fun setup(appointment: Appointment) {
        itemView.findViewById<TextView>(R.id.dateText).text = appointment.appointmentDate?.toDisplayFormat().toString()

        addToCalendarButton.setOnClickListener {
            addToCalendar(appointment)
        }

        moreButton.setOnClickListener { showMenu(appointment) }

    }

    private fun showMenu(appointment: Appointment) {
        val title = "What would you like to do to your " + appointment.appointmentDate?.toDisplayFormat() + " appointment(s)?"

        // Cancelling everything is only offered when at least one service can be cancelled
        val buttons = mutableListOf("Confirm all appointments?")
        // A null services list makes any yield null, which the == true check treats as no
        // cancellable service, so the option stays hidden.
        if (appointment.services?.any { it.canCancel } == true) buttons.add("Cancel all appointments?")
        buttons.add("Nevermind")

        val items = buttons.toTypedArray()

        val builder = AlertDialog.Builder(itemView.context)
        builder.setTitle(title)
        // The tapped index is turned back into its label and compared with the literals below, so
        // these texts must match the ones added to buttons exactly. Nevermind matches neither and
        // only closes the dialog.
        builder.setItems(items) { dialog, which ->
            val selectedItem = items[which]

            if (selectedItem.equals("Confirm all appointments?"))
                AppointmentsViewModel.confirm(appointment)

            if (selectedItem.equals("Cancel all appointments?"))
                AppointmentsViewModel.cancelAll(appointment)
        }

        val alert = builder.create()
        alert.show()
    }

    private fun addToCalendar(appointment: Appointment) {
        // Only the first service becomes the event. With a null or empty list the tap does
        // nothing.
        val service = appointment.services?.getOrNull(0) ?: return

        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, service.startDate?.time)
            .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, service.endDate?.time)
            .putExtra(CalendarContract.Events.TITLE, "${service.description} at ${service.storeName}")
            .putExtra(CalendarContract.Events.EVENT_LOCATION, service.storeName)
            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

        itemView.context.startActivity(intent)
    }

    companion object {
        /**
         * The layout id used to inflate this row type.
         */
        @JvmField
        val ResourceId = R.layout.recyclerview_upcoming_appt_header_item
    }



}
