/*
 * Shows a booking header with the service name, the staff name and duration, and the staff photo
 * loaded through Picasso. Each setter looks up its views with requireView, so it must only be
 * called once the fragment's view exists.
 */
package com.sollalio.pocketsalon.ui.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.History
import com.sollalio.pocketsalon.model.Staff
import com.squareup.picasso.Picasso

class StaffScheduleHeaderFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_staff_schedule_header, container, false)
    }

    fun setStaffAndService(service: Department.Service?, staff: Staff?) {
        // For example, a service "Trim" and staff "Jo" with a duration of 30 gives "Trim with Jo
        // (30m)"; null values are interpolated as the text "null".
        val text = "${service?.serviceName} " +
            "with ${staff?.name} (${staff?.duration}m)"
        requireView().findViewById<TextView>(R.id.service_staff_label).apply {
            setText(text)
        }
        // A photo is requested only when the staff has an image URL, and the generic placeholder
        // shows while it loads.
        staff?.imageUrl?.let { Picasso.with(context).load(it).placeholder(R.drawable.generic_man_white).into(view?.findViewById<ImageView>(R.id.staff_image)) }
    }

    /**
     * When the history name already contains " with ", only the duration is added, so "Color with
     * Jo" and 60 give "Color with Jo (60m)". A null history goes to the other branch, which adds
     * the staff name in the same way as setStaffAndService.
     */
    fun setHeaderFromServiceHistory(history: History.Service?, staff: Staff?) {
        // The history name may already include the staff member ("... with ...")
        val text = if (history != null && history.getFullServiceName()?.contains(" with ") == true) {
            "${history.getFullServiceName()} (${staff?.duration}m)"
        } else {
            "${history?.getFullServiceName()} with ${staff?.name} (${staff?.duration}m)"
        }
        requireView().findViewById<TextView>(R.id.service_staff_label).apply {
            setText(text)
        }
        // This loads the photo in the same way as setStaffAndService, and nothing is loaded when
        // the staff or its URL is null.
        staff?.imageUrl?.let { Picasso.with(context).load(it).placeholder(R.drawable.generic_man_white).into(view?.findViewById<ImageView>(R.id.staff_image)) }
    }

}
