/*
 * Returns the locations list from a response's value, as LocationListExtractor does; null when
 * either is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Store

/**
 * extract store request.
 */
internal object StoreExtractor : (WebResponse<List<Store>>) -> List<Store>? {

    override fun invoke(response: WebResponse<List<Store>>) = response.value?.locations

}
