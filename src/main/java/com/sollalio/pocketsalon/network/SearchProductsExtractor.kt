/*
 * Reads the products list from the response value, or returns null when the value is absent.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Product

internal object SearchProductsExtractor : (WebResponse<List<Product>>) -> List<Product>? by { response ->
    response.value?.products
}
