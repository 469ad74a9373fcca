package com.sollalio.pocketsalon.viewmodel

internal class PrimaryErrorHandler(private val parent: PrimaryResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        // Failure reports 0; the error is posted, then reset to null.
        parent.resultCallback.value = 0
        parent.viewModel.error.value = it.localizedMessage
        parent.viewModel.error.value = null
    }
}
