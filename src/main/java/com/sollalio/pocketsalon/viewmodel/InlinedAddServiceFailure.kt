package com.sollalio.pocketsalon.viewmodel

internal class InlinedAddServiceFailure(private val parent: InlinedAddServiceResultHandler) : (java.lang.Exception) -> kotlin.Unit {
    override fun invoke(it: Exception) {
        parent.parent.parent.resultCallback.value = 0
        parent.parent.parent.viewModel.error.value = it.localizedMessage
        parent.parent.parent.viewModel.error.value = null
    }
}
