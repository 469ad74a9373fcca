/*
 * Binds one service row of an appointment. setupForHistory fills the start time, staff image and a
 * formatted service-and-staff label, and wires the message and disclosure buttons. The message
 * button and the dialog's message item both go through the stored messageCallback with the staff
 * name and id. The dialog's cancel item calls AppointmentsViewModel.cancel for this service and
 * appears only when canCancel is true.
 */
package com.sollalio.pocketsalon.ui.booking

import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.toHourAndMinuteString
import com.sollalio.pocketsalon.extensions.html
import com.sollalio.pocketsalon.model.Appointment
import com.sollalio.pocketsalon.viewmodel.AppointmentsViewModel
import com.squareup.picasso.Picasso
import timber.log.Timber

class AppointmentServiceViewHolder(view: View): RecyclerView.ViewHolder(view) {

    private val timeLabel = itemView.findViewById<TextView>(R.id.timeLabel)
    private val staffImage = itemView.findViewById<ImageView>(R.id.staffImageView)
    private val staffServiceLabel = itemView.findViewById<TextView>(R.id.serviceAndStaffLabel)
    private val messageButton = itemView.findViewById<Button>(R.id.messageButton)
    private val disclosureButton = itemView.findViewById<ImageButton>(R.id.disclosureButton)

    /**
     * Kept as a field so the dialog uses the callback from the latest setupForHistory call. When
     * it is null, message taps do nothing.
     */
    private var messageCallback: ((String, Long) -> Unit)? = null

    fun setupForHistory(service: Appointment.Service, messageCallback: ((String, Long) -> Unit)?) {
        this.messageCallback = messageCallback

        messageButton.setText("Send a message to ${service.staffName}")
        staffServiceLabel.html = itemView.context.getString(R.string.service_name_with_staff, service.serviceName, service.staffName)


        Picasso.with(itemView.context).load(service.imageUrl).into(staffImage)

        // A missing staff name or id is passed as an empty string or 0L rather than skipping the
        // call.
        messageButton.setOnClickListener {   this.messageCallback?.invoke(service.staffName ?: "", service.staffId ?: 0L) }
        // When startDate is null the label is emptied, so a recycled row shows no other service's time.
        timeLabel.text = service.startDate?.toHourAndMinuteString().orEmpty()

        disclosureButton.setOnClickListener { showMenu(service) }
    }

    private fun showMenu(service: Appointment.Service) {
        val title = "What would you like to do to your " + service.serviceName + " with " + service.staffName + " appointment?"
        // Built once because this label includes the staff name, and the same string is both shown
        // and later compared with the tapped item.
        val textToMessage = "Send a message to ${service.staffName}"

        val builder = AlertDialog.Builder(itemView.context)

        var buttons = mutableListOf(textToMessage)
        if (service.canCancel) buttons.add("Cancel appointment")
        buttons.add("Nevermind")

        val items = buttons.toTypedArray()

        builder.setTitle(title)
        builder.setItems(items) { dialog, which ->
            val selectedItem = items[which]

            // Items are matched by text, so the labels added to buttons must equal these strings
            // exactly. Nevermind matches nothing and only closes the dialog.
            if (selectedItem.equals("Cancel appointment")) {
                Timber.d("cancel")
                AppointmentsViewModel.cancel(service)
            }
            if (selectedItem.equals(textToMessage)) {
                Timber.d("send message")
                messageCallback?.invoke(service.staffName ?: "", service.staffId ?: 0L)
            }
        }

        val alert = builder.create()
        alert.show()
    }

    companion object {
        /**
         * The layout id used to inflate this row type.
         */
        @JvmField
        val ResourceId = R.layout.recyclerview_upcoming_appt_service_item
    }

}
