/*
 * Shows the splash layout, asks the messaging service to refresh its token, and runs the
 * application's saved-state check once the view exists. On every resume it then navigates either
 * to the tour or to the main activity, depending on whether the current company, store and
 * customer are all set.
 */
package com.sollalio.pocketsalon.ui.launch

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.sollalio.pocketsalon.PocketSalonApplication
import com.sollalio.pocketsalon.PocketSalonMessagingService
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store

class SplashFragment : Fragment() {

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? =
        inflater.inflate(R.layout.fragment_splash, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        PocketSalonMessagingService.updateToken()
        PocketSalonApplication.checkedSavedState()
    }

    override fun onResume() {
        super.onResume()
        // Runs on each resume, and because onResume follows onViewCreated, the saved-state check
        // has already run by the time this is reached.
        goForward()
    }

    private fun goForward() {

        // Goes to the main activity only when the company token is non-empty and both the store
        // and customer ids are non-zero; any single gap, such as Store.current.id == 0L, leads to
        // the tour.
        val id= if (! (Company.current.token.isNotEmpty() && Store.current.id != 0L && Customer.current.id != 0L))
                R.id.action_to_tour
        else
                R.id.action_splashFragment_to_mainActivity

        findNavController().navigate(id)
    }
}
