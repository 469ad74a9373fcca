package com.sollalio.pocketsalon.viewmodel

import com.sollalio.pocketsalon.model.Ticket

internal class LoadCurrentTicketListHandler(private val parent: LoadCurrentTicketResultHandler) : (List<Ticket>) -> kotlin.Unit {
    override fun invoke(it: List<Ticket>) {
        // An empty list or a first id of 0 or less refreshes with null.
        if (it.size > 0 && it[0].id > 0L) {
            parent.viewModel.refresh(it[0])
        } else {
            parent.viewModel.refresh(null as Ticket?)
        }
    }
}
