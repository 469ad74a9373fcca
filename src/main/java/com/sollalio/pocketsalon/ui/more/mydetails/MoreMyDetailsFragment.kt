/*
 * Shows the customer's details in a RecyclerView through MyDetailsAdapter and reports update
 * results from MoreMyDetailsViewModel as toasts. The view model's two callbacks are set when the
 * view is created and cleared when it is destroyed. A successful update also rebinds the whole
 * list.
 */
package com.sollalio.pocketsalon.ui.more.mydetails

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.sollalio.pocketsalon.R

import kotlinx.android.synthetic.main.fragment_more_my_details.*

class MoreMyDetailsFragment : Fragment() {

    // Built directly rather than through a provider, so each instance of this fragment has its own
    // view model.
    private val viewModel = MoreMyDetailsViewModel()
    private val adapter: MyDetailsAdapter by lazy { MyDetailsAdapter(viewModel) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_more_my_details,container,false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter

        // Callbacks capture this view's context, so they are cleared when the view is destroyed.
        viewModel.failedToUpdateCustomerInfo =  { message: String  ->
            Toast.makeText(view.context, message, Toast.LENGTH_SHORT).show()
        }

        // On success, every row is rebound through notifyDataSetChanged after the toast.
        viewModel.successfullyUpdatedCustomerInfo = {
            Toast.makeText(view.context, "Your info has been successfully updated", Toast.LENGTH_SHORT).show()
            adapter.notifyDataSetChanged()
        }



    }

    override fun onDestroyView() {
        // A reply that comes after the view is gone finds no callback to hold it.
        viewModel.failedToUpdateCustomerInfo = null
        viewModel.successfullyUpdatedCustomerInfo = null
        // The callbacks are cleared before the superclass tears the view down.
        super.onDestroyView()
    }



}
