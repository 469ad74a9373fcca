/*
 * Shows the cart as a receipt in a list screen, with a close action in the options menu. The
 * CartViewModel is taken from the host activity in onAttach so that onViewCreated can use it. That
 * method asks the view model to regenerate for the receipt, then builds the CartAdapter and
 * observes showMessage to open a staff message dialog. Closing tells the view model the receipt is
 * done and then pops the navigation back stack.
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

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.setTitle
import com.sollalio.pocketsalon.ui.booking.MessageStaffDialog
import com.sollalio.pocketsalon.viewmodel.CartViewModel

class ReceiptFragment : Fragment() {

    /**
     * Set in onAttach only when the host is a FragmentActivity; onViewCreated and
     * onOptionsItemSelected both read it.
     */
    lateinit var viewModel: CartViewModel

    /**
     * The view model comes from the activity that this fragment attaches to. This shares the cart
     * state with the other screens in that activity.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        setTitle("Receipt")
        setHasOptionsMenu(true)

        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_named_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Regeneration runs before the adapter is created, so the adapter starts from the receipt
        // state of the view model.
        viewModel.regenerateForReceipt()

        view.apply {
            findViewById<RecyclerView>(R.id.recyclerView).apply {
                layoutManager = LinearLayoutManager(this@ReceiptFragment.context)
                adapter = CartAdapter(viewModel, this@ReceiptFragment.context)
            }
        }

        viewModel.apply {
            // The observer is tied to viewLifecycleOwner, so it is removed when this view is
            // destroyed; a null value opens no dialog.
            showMessage.observe(viewLifecycleOwner, Observer {
                it?.apply {
                    // The pair's second value goes in as the first argument and its first value as
                    // the second.
                    MessageStaffDialog.create(
                        second,
                        first,
                        childFragmentManager
                    )
                }
            })
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_popup, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The view model is told the receipt is done before the receipt is closed.
        if (item.itemId == R.id.action_close) {
            viewModel.receiptDone()
            findNavController().popBackStack()
        }

        return super.onOptionsItemSelected(item)
    }

}
