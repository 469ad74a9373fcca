/*
 * Handles the reply for one tip's save: success reports completion only when this tip equals the
 * last of model.ticket's tips, while any failure at once marks saved false and pulses the error
 * message.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

class SaveTipsResultHandler(
    private val tip: Ticket.TipItem,
    private val model: CartViewModel,
    private val saved: MutableLiveData<Boolean>
) : (Result<Ticket, Exception>) -> Unit {
    override fun invoke(result: Result<Ticket, Exception>) {
        result.success {
            // Only the last tip's response reports the whole save as done
            val lastTip = model.ticket?.tips?.last()
            // With no ticket or no tips, lastTip is null, so nothing is signalled.
            if (tip == lastTip) {
                saved.value = true
                model.tipsSaved.value = true
                model.tipsSaved.value = false
            }
        }

        result.failure {
            saved.value = false
            model.error.value = it.localizedMessage
            model.error.value = null
        }
    }
}
