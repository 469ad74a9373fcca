/*
 * Lists history in a RecyclerView backed by a HistoryViewModel shared with the host activity, and
 * lets a radio group switch the view model's display mode between history and receipts. A progress
 * indicator is shown when loadAll starts and is hidden when the view model's update stream fires,
 * which also refreshes the adapter. The message stream is shown to the user. Tapping a product
 * opens AddProductDialog if the product can be purchased and otherwise shows a message.
 */
package com.sollalio.pocketsalon.ui.more.history

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager

import com.sollalio.pocketsalon.BuildConfig
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.hideProgress
import com.sollalio.pocketsalon.extensions.showMessage
import com.sollalio.pocketsalon.extensions.showProgress
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.ui.products.AddProductDialog
import com.sollalio.pocketsalon.viewmodel.HistoryViewModel

import kotlinx.android.synthetic.main.fragment_more_my_history.*

class MoreMyHistoryFragment : Fragment() {

    private lateinit var viewModel: HistoryViewModel
    // Lazy so the adapter is only built after onAttach has set viewModel; reading viewModel before
    // that throws.
    private val adapter by lazy { HistoryAdapter(viewModel = viewModel)}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentActivity) {
            // Scoped to the host activity, so other fragments of that activity get the same
            // instance.
            viewModel = ViewModelProviders.of(context).get(HistoryViewModel::class.java)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_more_my_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // In every other flavor the mode switch is hidden, leaving whatever mode the view model
        // already holds.
        if ("thesalonproject" != BuildConfig.FLAVOR)
            radioGroup.visibility = View.GONE

        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        viewModel.message.observe(viewLifecycleOwner, Observer { message ->
            if (message != null) showMessage(message)
        })

        viewModel.update.observe(viewLifecycleOwner, Observer { _ ->
            adapter.update()
            hideProgress()
        })

        adapter.setOnProductClickListener { product: Product ->
            if (product.canPurchase)
                AddProductDialog.create(product, childFragmentManager)
            else
                showMessage("Cannot purchase ${product.name}")
        }

        // The initial check is set before the listener is attached, so restoring the current mode
        // does not write it back to the view model.
        if (viewModel.displayMode == HistoryViewModel.DisplayMode.History) {
            radioGroup.check(R.id.radioButtonHistory)
        } else {
            radioGroup.check(R.id.radioButtonOrders)
        }

        radioGroup.setOnCheckedChangeListener { _, checkId ->
            if (checkId == radioButtonHistory.id)
                viewModel.displayMode = HistoryViewModel.DisplayMode.History
            else
                viewModel.displayMode = HistoryViewModel.DisplayMode.Receipts
        }

        // Progress stays up until the update observer fires and hides it.
        showProgress("Loading History...")
        viewModel.loadAll()
    }
}
