package com.sollalio.pocketsalon.viewmodel

internal class LoadCurrentOrderErrorHandler(private val parent: LoadCurrentOrderResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        // Unlike the cart handlers, the error is not cleared and no result code is set.
        parent.viewModel.error.value = it.localizedMessage
    }
}
