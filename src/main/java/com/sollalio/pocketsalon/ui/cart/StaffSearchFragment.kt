/*
 * Lets the user search staff by name and pick one to add a tip for on the cart. Each edit of the
 * name field asks the activity-scoped CartViewModel for a fresh LiveData search, and its results
 * refill both the staff list and the adapter. Tapping a row adds a tip for that staff member,
 * dismisses the keyboard and pops back.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.dismissKeyboard
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.extensions.setTitle
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.ui.NamedListAdapter
import com.sollalio.pocketsalon.viewmodel.CartViewModel
import kotlinx.android.synthetic.main.fragment_staff_search.*

class StaffSearchFragment : Fragment() {

    lateinit var viewModel: CartViewModel
    // Latest search results; the click listener indexes into this list, so it is replaced together
    // with the adapter's items to keep positions matching.
    var staff: List<Staff> = listOf()
    // The search of the latest text; an earlier one stops being observed when the text changes.
    private var search: LiveData<List<Staff>>? = null
    // Built from the initial empty list; later results reach the adapter only through updateItems.
    val adapter = NamedListAdapter(staff)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle("Staff Search")
        if (context is FragmentActivity) {
            // Scoped to the host activity, so other screens in the same activity share this cart
            // state; viewModel is assigned only when the host is a FragmentActivity.
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_staff_search, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each text change starts a new search in place of the one before; results are observed
        // against the view lifecycle, so observers end when the view is destroyed.
        editTextName.doOnTextChanged { text ->
            search?.removeObservers(viewLifecycleOwner)
            search = viewModel.searchForStaff(text)
            search?.observe(viewLifecycleOwner, Observer {
                // Assigning staff before updating the adapter means a click always resolves
                // against the list now on screen.
                staff = it
                adapter.updateItems(staff)
            })
        }

        adapter.setOnItemClickListener {
            // The listener's argument is used as a position in staff, the same list the adapter
            // was last given.
            viewModel.addTipFor(staff[it])
            dismissKeyboard()
            // Leaves the search screen once the tip is added.
            NavHostFragment.findNavController(this).popBackStack()
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
    }

}
