package com.sollalio.pocketsalon.viewmodel

internal class LoadCurrentTicketErrorHandler(private val parent: LoadCurrentTicketResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        // The error stays set; nothing resets it to null here.
        parent.viewModel.error.value = it.localizedMessage
    }
}
