package com.sollalio.pocketsalon.viewmodel

internal class InlinedErrorHandler(private val parent: InlinedResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        // Reports 0 for failure, then posts the message and clears it.
        parent.resultCallback.value = 0
        parent.viewModel.error.value = it.localizedMessage
        parent.viewModel.error.value = null
    }
}
