/*
 * Shows the shared cart's tip list and reacts to the cart's tip events on one screen. The fragment
 * takes the activity-wide CartViewModel in onAttach, so it must be attached before onViewCreated
 * builds a TipsAdapter over that model and asks the model to set up tips. The model's LiveData
 * outputs then steer the screen: errors show a message, a staff-search request navigates onward, a
 * saved state pops the screen, and an update refreshes the list.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import kotlinx.android.synthetic.main.fragment_named_list.*

class TipsFragment : Fragment() {

    // Set only in onAttach; any use before attachment throws, because the property is lateinit.
    lateinit var viewModel: CartViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Scoping to the activity that it attaches to lets this fragment share one CartViewModel
        // instance with every other screen built on the same activity.
        viewModel = ViewModelProviders.of(context as FragmentActivity).get(CartViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_named_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter is bound before it is given to the RecyclerView and before setupTips runs,
        // so the list has data from the first layout pass.
        val adapter = TipsAdapter(viewModel, context)
        adapter.bind()

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        viewModel.setupTips()

        // Every observer uses viewLifecycleOwner, so it is removed when this fragment's view is
        // destroyed and is added again when a new view is created. A null error value is ignored.
        viewModel.error.observe(viewLifecycleOwner, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t != null) {
                    this@TipsFragment.showMessage(t)
                }
            }
        })

        // Navigates only when the value is true, so posting false leaves the screen where it is.
        viewModel.showStaffSearch.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    findNavController().navigate(R.id.action_tips_to_staff_search, null)
                }
            }
        })

        // A true value means the tips were saved; popping the back stack returns to the previous
        // screen.
        viewModel.tipsSaved.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    NavHostFragment.findNavController(this@TipsFragment).popBackStack()
                }
            }
        })

        // The adapter is bound again before notifyDataSetChanged because the full-list refresh
        // redraws every row from the rebound data.
        viewModel.tipsUpdated.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(t: Boolean?) {
                if (t!!) {
                    adapter.bind()
                    adapter.notifyDataSetChanged()
                }
            }
        })
    }
}
