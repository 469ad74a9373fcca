/*
 * Reads the stores list from the response value, or returns null when the value is missing.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Store

internal object SearchStoresExtractor : (WebResponse<List<Store>>) -> List<Store>? by { response ->
    response.value?.stores
}
