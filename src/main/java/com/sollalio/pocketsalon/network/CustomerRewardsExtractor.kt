/*
 * Returns the balances of a response's value, or null when the value or its balances are null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Balance

/**
 * extract reward balances.
 */
internal object CustomerRewardsExtractor : (WebResponse<Balance>) -> Balance? {

    override fun invoke(response: WebResponse<Balance>) = response.value?.balances

}
