/*
 * Handles the reply to removing a tip by pulsing tipsUpdated on success, or error with the message
 * on failure.
 */
package com.sollalio.pocketsalon.viewmodel

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Ticket

class RemoveTipResultHandler(private val model: CartViewModel, private val tip: Ticket.TipItem) :
    (Result<Ticket, Exception>) -> Unit {
    override fun invoke(result: Result<Ticket, Exception>) {
        result.success {
            // Setting true then false notifies observers once, and new observers then receive only
            // false.
            model.tipsUpdated.value = true
            model.tipsUpdated.value = false
        }

        result.failure {
            model.error.value = it.localizedMessage
            model.error.value = null
        }
    }
}
