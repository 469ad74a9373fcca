/*
 * Lets the user edit the cart order's shipping address in a five-row list of text inputs and save
 * it. The fragment and its adapter share the activity-scoped CartViewModel. Edits are written
 * straight into viewModel.order's shipAddress as the user types, the switch forwards its state to
 * setAddressSavedToCentral, and the save menu item calls saveAddress. A progress indicator covers
 * the save, and the screen pops off the navigation back stack only when the save reports success.
 * Errors from the view model appear as messages while the view exists.
 */
package com.sollalio.pocketsalon.ui.cart

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputLayout
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.setTitle
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.ui.TextInputViewHolder
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class ShippingAddressFragment : Fragment() {

    /**
     * Set only in onAttach, and only when the host is a FragmentActivity; any other host leaves it
     * uninitialized, and the first use in onViewCreated throws.
     */
    lateinit var viewModel: CartViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle("Shipping Address")
        // Needed for onCreateOptionsMenu to be called, which is what adds the save item.
        setHasOptionsMenu(true)
        if (context is FragmentActivity) {
            // Scoped to the activity, so every fragment of that activity gets the same
            // CartViewModel instance and sees the same order.
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shipping_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view's lifecycle, so the observer goes away with the view; null values are
        // ignored.
        viewModel.error.observe(viewLifecycleOwner, Observer {
            it?.let { showMessage(it) }
        })
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(this@ShippingAddressFragment.context)
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            adapter = ShippingAddressAdapter(viewModel)
        }
        // Only changes are forwarded; the switch's starting state is never sent to the view model.
        requireView().findViewById<Switch>(R.id.switchUpdateProfile).setOnCheckedChangeListener { _, isChecked ->
            viewModel.setAddressSavedToCentral(isChecked)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_save, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            showProgress("saving...")
            // Each tap starts a new save and observes its result; the progress is hidden on any
            // emitted value, whether true or false.
            viewModel.saveAddress().observe(viewLifecycleOwner, Observer { success ->
                hideProgress()
                if (success)
                    NavHostFragment.findNavController(this).popBackStack()
            })
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Keeps no copy of the address: rows read from and write to viewModel.order?.shipAddress, so
     * the list shows whatever that object holds at bind time.
     */
    class ShippingAddressAdapter(
        val viewModel: CartViewModel
    ): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        sealed class Item(val hint: String) {
            object Address1 : Item("Address Line 1")
            object Address2 : Item("Address Line 2")
            object City : Item("City")
            object State : Item("State")
            object Zip : Item("Zip / Postal Code")
        }

        /**
         * Row position is the field index used by the when blocks of onBindViewHolder and of the
         * listener made in onCreateViewHolder: 0 line 1, 1 line 2, 2 city, 3 state, 4 zip.
         */
        val items: List<Item> = listOf(Item.Address1, Item.Address2, Item.City, Item.State, Item.Zip)

        /**
         * Always five, one row per Item.
         */
        override fun getItemCount() = items.size

        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            return TextInputViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.recyclerview_more_my_details_text_item, parent, false
                )
            ).also { holder ->
                // Write edits back to the order's shipping address field of the row that the
                // holder shows now; the listener is attached once, so a rebound holder has no other.
                holder.itemView.findViewById<TextInputLayout>(R.id.textEntry).editText?.doOnTextChanged { value ->
                    viewModel.order?.shipAddress.also { address ->
                        when (holder.adapterPosition) {
                            // adapterPosition is read at edit time; while the holder has no
                            // position it is NO_POSITION (-1), no branch matches, and the edit is
                            // dropped.
                            0 -> address?.address1 = value
                            1 -> address?.address2 = value
                            2 -> address?.city = value
                            3 -> address?.state = value
                            4 -> address?.zip = value
                        }
                    }
                }
            }
        }

        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            (viewHolder as? TextInputViewHolder)?.let { holder ->
                items[position].also { item ->
                    holder.setHint(item.hint)
                    // With no order or no shipAddress the rows show only hints, and edits are
                    // dropped because the row's listener finds no address.
                    viewModel.order?.shipAddress?.also { address ->
                        when (position) {
                            // orEmpty shows a null field as an empty box, leaving only the hint
                            // visible.
                            0 -> holder.setText(address.address1.orEmpty())
                            1 -> holder.setText(address.address2.orEmpty())
                            2 -> holder.setText(address.city.orEmpty())
                            3 -> holder.setText(address.state.orEmpty())
                            4 -> holder.setText(address.zip.orEmpty())
                        }
                    }
                }
            }
        }
    }
}
