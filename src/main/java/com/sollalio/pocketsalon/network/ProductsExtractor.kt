/*
 * Packs the value's history, popular and recommended product lists into a Triple in that order;
 * each slot is null when absent.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Product

/**
 * extract products request.
 */
internal object ProductsExtractor : (WebResponse<Product>) -> Triple<List<Product>?, List<Product>?, List<Product>?> {

    override fun invoke(response: WebResponse<Product>) =
        Triple(
            response.value?.history,
            response.value?.popular,
            response.value?.recommended
        )

}
