/*
 * Confirms that services were added to the cart, worded by the "state" argument, and offers a
 * button back to service selection.
 */
package com.sollalio.pocketsalon.ui.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.sollalio.pocketsalon.R

class ConfirmationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_confirmation, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing or unmatched state leaves the text that comes with the layout.
        arguments?.let { bundle -> when (bundle.getInt("state")) {
            BookState.Single.ordinal -> {
                requireView().findViewById<TextView>(R.id.service_text_view).text = "1 service has been added to your cart."
            }
            BookState.Double.ordinal -> {
                requireView().findViewById<TextView>(R.id.service_text_view).text = "2 services have been added to your cart."
            }
        } }
        // Uses a fixed navigation action, which must be valid from this destination in the graph.
        requireView().findViewById<Button>(R.id.select_another_service).setOnClickListener {
            findNavController().navigate(R.id.confirmation_to_service_select)
        }
    }
}
