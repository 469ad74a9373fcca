/*
 * Ends a failed add-service call: it reports 0 through the result callback and shows the error
 * message.
 */
package com.sollalio.pocketsalon.viewmodel

internal class InlinedAddServiceFailure(private val parent: InlinedAddServiceResultHandler) : (Exception) -> Unit {
    override fun invoke(exception: Exception) {
        parent.parent.parent.resultCallback.value = 0
        parent.parent.parent.viewModel.error.value = exception.localizedMessage
        // Cleared at once, so a repeated error still changes the value.
        parent.parent.parent.viewModel.error.value = null
    }
}
