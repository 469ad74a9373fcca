package com.sollalio.pocketsalon.ui.booking

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.sollalio.pocketsalon.R

/** The buttons under a schedule page's header: change service, change provider, add service. */
class ScheduleSubHeaderFragment : Fragment() {
    /**
     * No listeners are set here. Whoever hosts this fragment finds the buttons in its view and
     * wires them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_schedule_sub_header, container, false)
}
