/*
 * Binds one booked service into a cart row and routes the row's actions to the CartViewModel:
 * messaging the staff, removing the service after a confirm dialog, and checking availability.
 * Child views are looked up once per holder, while listeners are set again on each bind so a
 * recycled row acts on the service it now shows.
 */
package com.sollalio.pocketsalon.ui.cart

import android.text.Html
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.title
import com.sollalio.pocketsalon.extensions.toHourAndMinuteString
import com.sollalio.pocketsalon.extensions.toPrice
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import com.squareup.picasso.Picasso

class ServiceViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    companion object {
        const val ResourceId = R.layout.view_cart_service
    }

    private val serviceImage: ImageView = view.findViewById(R.id.imageStaff)
    private val serviceName: TextView = view.findViewById(R.id.textName)
    private val servicePrice: TextView = view.findViewById(R.id.textPrice)
    private val serviceTime: TextView = view.findViewById(R.id.textTime)
    private val buttonMessage: Button = view.findViewById(R.id.buttonMessage)
    private val buttonRemove: ImageButton = view.findViewById(R.id.buttonRemove)

    fun bindService(service: Service, viewModel: CartViewModel) {
        // Picasso loads the image in the background and sets it on the image view when done.
        Picasso.with(itemView.context).load(service.imageUrl).into(serviceImage)
        serviceName.text = service.title()
        // A null date leaves the time text empty.
        serviceTime.text = service.dateDate?.toHourAndMinuteString()
        // An adjusted price shows the original amount struck through, with the adjusted amount on
        // the next line.
        if (service.hasAdjustedPrice()) {
            val text = "<strike>${service.amount.toPrice()}</strike><br/>${service.adjustedAmount.toPrice()}"
            servicePrice.text = Html.fromHtml(text)
        }
        else {
            servicePrice.text = service.amount.toPrice()
        }

        buttonMessage.text = "Send a message to ${service.staffName}"
        buttonMessage.setOnClickListener {
            viewModel.showMessageDialog(service)
        }

        // INVISIBLE rather than GONE keeps the button's space, so the row layout does not shift.
        buttonRemove.visibility = if (viewModel.areServicesRemovable) View.VISIBLE else View.INVISIBLE
        buttonRemove.setOnClickListener {
            val builder = AlertDialog.Builder(itemView.context)
            builder.setTitle("Remove Service")
            builder.setMessage("Are you sure you want to remove this item?")
            // Only Yes removes the service; No just closes the dialog.
            builder.setPositiveButton("Yes") { _, _ ->
                viewModel.removeService(service)
            }
            builder.setNegativeButton("No") { _, _ -> }
            builder.create().show()
        }

        // The availability panel and its check button show only when the service is out of date.
        itemView.findViewById<ConstraintLayout>(R.id.viewAvailable).visibility = if (!service.isOutOfDate()) View.GONE else View.VISIBLE
        itemView.findViewById<Button>(R.id.buttonCheck).setOnClickListener {
            viewModel.checkAvailability(service)
        }
    }
}
