/*
 * Returns the locations list from a response's value, or null when the value or its list is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Store

/**
 * extract list of locations.
 */
internal object LocationListExtractor : (WebResponse<List<Store>>) -> List<Store>? {

    override fun invoke(response: WebResponse<List<Store>>) = response.value?.locations

}
