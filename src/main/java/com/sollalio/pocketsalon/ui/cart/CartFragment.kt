/*
 * Shows the activity-scoped cart view model's current order and ticket in a list, and opens
 * checkout, receipt, tips or shipping screens when the view model raises the matching flag. The
 * view model is fetched in onAttach and must exist before the lazy adapter and the observers in
 * onViewCreated use it. reloadAll asks the view model for both order and ticket, and each result
 * comes back through its own observer. That observer stops the refresh spinner, switches between
 * the empty view and the list, and redraws the adapter. The host must be a FragmentActivity,
 * because viewModel is only assigned in that case and is read without a check later.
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

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.model.Order
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.sollalio.pocketsalon.ui.booking.MessageStaffDialog
import com.sollalio.pocketsalon.viewmodel.CartViewModel

import kotlinx.android.synthetic.main.fragment_cart.*

class CartFragment : Fragment() {
    // Lazy, so the adapter is built on first use in onViewCreated, after onAttach has set
    // viewModel and context is available.
    private val adapter by lazy { CartAdapter(viewModel, context) }
    private lateinit var viewModel: CartViewModel

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Without this the fragment gets no onCreateOptionsMenu or onOptionsItemSelected
        // callbacks.
        setHasOptionsMenu(true)

        if (context is FragmentActivity) {
            viewModel = ViewModelProviders.of(context).get(CartViewModel::class.java)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Observers are tied to the view's lifecycle, so they are dropped with the view and added
        // again when it is recreated, and then they get the latest value again.
        viewModel.currentOrder.observe(viewLifecycleOwner, Observer {
            swipeRefresh.isRefreshing = false

            // The list stays visible while either side has data: for example, order null with a
            // ticket present still shows the list.
            if (it == null && viewModel.ticket == null) {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.INVISIBLE
            } else {
                emptyView.visibility = View.INVISIBLE
                recyclerView.visibility = View.VISIBLE
            }

            adapter.notifyDataSetChanged()
        })
        viewModel.currentTicket.observe(viewLifecycleOwner, Observer {
            swipeRefresh.isRefreshing = false

            if (it == null && viewModel.order == null) {
                emptyView.visibility = View.VISIBLE
                recyclerView.visibility = View.INVISIBLE
            } else {
                emptyView.visibility = View.INVISIBLE
                recyclerView.visibility = View.VISIBLE
            }

            adapter.notifyDataSetChanged()
        })
        viewModel.error.observe(viewLifecycleOwner, Observer {
            swipeRefresh.isRefreshing = false

            it?.let { showMessage(it) }
        })
        viewModel.showCheckout.observe(viewLifecycleOwner, Observer {
            if (it) {
                PocketSalonNetwork.moshi.adapter(Order::class.java).toJson(viewModel.order)

                // Null ids are stored as null, and CheckoutFragment's getLong then reads them as
                // 0L, which it treats as absent.
                val bundle = bundleOf(
                    "orderId" to viewModel.order?.id,
                    "ticketId" to viewModel.ticket?.id
                )
                NavHostFragment.findNavController(this).navigate(R.id.action_cart_to_checkout, bundle)
            }
        })
        viewModel.showReceipt.observe(viewLifecycleOwner, Observer {
            if (it) {
                NavHostFragment.findNavController(this).navigate(R.id.action_cart_to_receipt)
            }
        })
        viewModel.showTips.observe(viewLifecycleOwner, Observer {
            if (it) {
                // Resetting first stops the redelivered true from navigating to tips again when
                // this view is recreated.
                viewModel.showTips.value = false

                NavHostFragment.findNavController(this).navigate(R.id.action_cart_to_tips)
            }
        })
        viewModel.showShippingAddress.observe(viewLifecycleOwner, Observer {
            if (it) {
                NavHostFragment.findNavController(this).navigate(R.id.action_cart_to_shippingAddress)
            }
        })
        viewModel.showShippingDetails.observe(viewLifecycleOwner, Observer {
            if (it) {
                NavHostFragment.findNavController(this).navigate(R.id.action_cart_to_shippingDetails)
            }
        })
        // Runs completeOrder for every value emitted, whatever that value is.
        viewModel.orderComplete.observe(viewLifecycleOwner, Observer {
            viewModel.completeOrder()
        })
        viewModel.showMessage.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // The pair's second element is passed first and the first element second.
                MessageStaffDialog.create(it.second, it.first, childFragmentManager)
            }
        })

        buttonRefresh.setOnClickListener {
            reloadAll()
        }

        swipeRefresh.setOnRefreshListener {
            // The order and ticket observers clear this again when a result or an error arrives.
            swipeRefresh.isRefreshing = true

            reloadAll()
        }

        // On a first show, or on any return with the flag unset, both order and ticket are loaded.
        if (!viewModel.returningFromCheckout) {
            reloadAll()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_popup, menu)

        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_close) {
            // The event still goes on to super, so other handlers can also see the item.
            viewModel.receiptDone()
        }

        return super.onOptionsItemSelected(item)
    }

    private fun reloadAll() {
        viewModel.loadCurrentOrder()
        viewModel.loadCurrentTicket()
    }
}
