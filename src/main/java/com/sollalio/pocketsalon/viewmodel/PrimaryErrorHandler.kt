/*
 * Reports a failed primary order request: posts 0 to the result LiveData, then sets the error
 * message and clears it at once.
 */
package com.sollalio.pocketsalon.viewmodel

internal class PrimaryErrorHandler(private val parent: PrimaryResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.resultCallback.value = 0
        parent.viewModel.error.value = exception.localizedMessage
        parent.viewModel.error.value = null
    }
}
