package com.sollalio.pocketsalon.ui.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sollalio.pocketsalon.R

/** The schedule's Continue button; the schedule wires it and shows it once the booking is valid. */
class ContinueFragment : Fragment() {
    /**
     * attachToRoot is false because the fragment manager adds the view to the container itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_continue, container, false)
}
