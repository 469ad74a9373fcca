/*
 * Binds the header row of the history list, whose spinner and search field push filter choices
 * into HistoryViewModel. Spinner positions 0, 1 and 2 set filterMode to All, Products and
 * Services, and any other position leaves it unchanged. Each change to the search text goes to
 * setFilter, and the clear button empties the search field.
 */
package com.sollalio.pocketsalon.ui.more.history

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.Spinner
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.extensions.doOnTextChanged
import com.sollalio.pocketsalon.viewmodel.HistoryViewModel

class HistoryHeaderViewHolder(view: View, val viewModel: HistoryViewModel) : RecyclerView.ViewHolder(view) {


    companion object {
        @LayoutRes
        const val ResourceId = R.layout.view_history_header
    }


    /**
     * Looks up the views and sets their listeners on every call, so it must run only after the
     * holder's view has been inflated from ResourceId.
     */
    fun bind() {
        val spinnerFilter = itemView.findViewById<Spinner>(R.id.spinnerFilter)
        spinnerFilter.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                when (position) {
                    0 -> viewModel.filterMode = HistoryViewModel.FilterMode.All
                    1 -> viewModel.filterMode = HistoryViewModel.FilterMode.Products
                    2 -> viewModel.filterMode = HistoryViewModel.FilterMode.Services
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }
        }

        val searchText = itemView.findViewById<TextInputEditText>(R.id.textInputEditText)
        searchText.doOnTextChanged {
            viewModel.setFilter(it)
        }

        val buttonClear = itemView.findViewById<Button>(R.id.buttonClear)
        // This only clears the field; the view model gets the empty text only through the
        // text-change callback set above.
        buttonClear.setOnClickListener { itemView.findViewById<TextInputEditText>(R.id.textInputEditText).setText(null) }
    }


}
