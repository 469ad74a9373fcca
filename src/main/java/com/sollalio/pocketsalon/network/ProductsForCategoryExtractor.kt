/*
 * Returns the products list from a response's value, or null when the value or its products are
 * null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Product

/**
 * extract products for a category.
 */
internal object ProductsForCategoryExtractor : (WebResponse<List<Product>>) -> List<Product>? {

    override fun invoke(response: WebResponse<List<Product>>) =
        response.value?.products

}
