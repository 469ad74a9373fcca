/*
 * Returns the history list from a response's value, or null when the value or its history is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.History

/**
 * extract appointment history.
 */
internal object AppointmentsExtractor : (WebResponse<History>) -> List<History>? {

    override fun invoke(response: WebResponse<History>) = response.value?.history

}
