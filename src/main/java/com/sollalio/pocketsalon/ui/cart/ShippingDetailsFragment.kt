/*
 * Shows a shipping cost table. It asks the shared CartViewModel to load ShippingDetails and, for
 * each emitted non-null value, appends one table row per price range. Each row holds the range
 * label and that range's amount for the first three shipping types. View-model errors are shown as
 * messages.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.setTitle
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.model.ShippingDetails
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class ShippingDetailsFragment : Fragment() {

    lateinit var viewModel: CartViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle("Shipping Details")
        setHasOptionsMenu(true)
        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shipping_details, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.error.observe(viewLifecycleOwner, Observer {
            it?.let { showMessage(it) }
        })
        // Called on every view creation, so a recreated view triggers a new load and builds its
        // rows again.
        viewModel.loadShippingDetails().observe(viewLifecycleOwner, Observer {
            it?.let {
                updateUI(it)
            }
        })
    }

    private fun updateUI(details: ShippingDetails) {
        // Requires at least three types, and each type needs at least as many amounts as there are
        // ranges; fewer throws IndexOutOfBoundsException.
        val type1 = details.types[0]
        val type2 = details.types[1]
        val type3 = details.types[2]
        // Row i pairs ranges[i] with amounts[i] of each type: for two ranges, two rows are added,
        // and the second shows ranges[1] with each type's amounts[1]. Rows are appended, so a
        // second emission adds rows after the first set.
        details.ranges.forEachIndexed { i, range ->
            LayoutInflater.from(requireActivity()).inflate(
                R.layout.row_shipping_detail,
                requireView().findViewById(R.id.tableShipping), false
            ).apply {
                findViewById<TextView>(R.id.textColumn1).text = range
                findViewById<TextView>(R.id.textColumn2).text = type1.amounts[i]
                findViewById<TextView>(R.id.textColumn3).text = type2.amounts[i]
                findViewById<TextView>(R.id.textColumn4).text = type3.amounts[i]
            }.also { row ->
                requireView().findViewById<TableLayout>(R.id.tableShipping).addView(row)
            }
        }
    }
}
