/*
 * Reports a failed add-service request in the secondary flow. It climbs two parent links to
 * SecondaryResultHandler, posts 0 there and briefly sets the error message.
 */
package com.sollalio.pocketsalon.viewmodel

internal class SecondaryAddServiceErrorHandler(private val parent: SecondaryAddServiceResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.parent.parent.resultCallback.value = 0
        parent.parent.parent.viewModel.error.value = exception.localizedMessage
        parent.parent.parent.viewModel.error.value = null
    }
}
