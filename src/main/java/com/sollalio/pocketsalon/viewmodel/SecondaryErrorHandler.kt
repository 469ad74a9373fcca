/*
 * Reports a failed order request in the secondary flow: posts 0 to the result LiveData, then sets
 * the error message and clears it at once.
 */
package com.sollalio.pocketsalon.viewmodel

internal class SecondaryErrorHandler(private val parent: SecondaryResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.resultCallback.value = 0
        parent.viewModel.error.value = exception.localizedMessage
        parent.viewModel.error.value = null
    }
}
