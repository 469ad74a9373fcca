package com.sollalio.pocketsalon.viewmodel

internal class SecondaryAddServiceErrorHandler(private val parent: SecondaryAddServiceResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        // A failed secondary add reports 0 even though the first request succeeded.
        parent.parent.parent.resultCallback.value = 0
        parent.parent.parent.viewModel.error.value = it.localizedMessage
        parent.parent.parent.viewModel.error.value = null
    }
}
