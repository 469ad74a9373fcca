/*
 * Builds a CustomerHistory from the value's repeatServices, history and future; a null value still
 * yields one, with all three arguments null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.CustomerHistory
import com.sollalio.pocketsalon.model.History

/**
 * extract customer history
 */
internal object CustomerHistoryExtractor : (WebResponse<History>) -> CustomerHistory {

    override fun invoke(response: WebResponse<History>) =
        CustomerHistory(response.value?.repeatServices,
            response.value?.history, response.value?.future)

}
