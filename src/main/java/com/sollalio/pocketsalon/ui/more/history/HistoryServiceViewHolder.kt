/*
 * Binds one row of the history list by writing a service's full name into the row's textName view.
 */
package com.sollalio.pocketsalon.ui.more.history

import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.sollalio.pocketsalon.R
import com.sollalio.pocketsalon.model.Service
import com.sollalio.pocketsalon.viewmodel.HistoryViewModel

import kotlinx.android.synthetic.main.view_history_service.view.*

class HistoryServiceViewHolder(view: View, val viewModel: HistoryViewModel) : RecyclerView.ViewHolder(view) {
    companion object {
        /**
         * Row layout this holder expects, since bind reads textName from it.
         */
        const val ResourceId = R.layout.view_history_service
    }

    fun bind(service: Service) {
        itemView.textName.text = service.fullName
    }
}
