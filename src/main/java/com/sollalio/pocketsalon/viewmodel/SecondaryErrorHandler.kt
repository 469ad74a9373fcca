package com.sollalio.pocketsalon.viewmodel

internal class SecondaryErrorHandler(private val parent: SecondaryResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        // Reports 0, then posts the message and resets the error to null.
        parent.resultCallback.value = 0
        parent.viewModel.error.value = it.localizedMessage
        parent.viewModel.error.value = null
    }
}
