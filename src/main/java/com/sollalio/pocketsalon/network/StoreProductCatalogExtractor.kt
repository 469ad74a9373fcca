/*
 * Returns the departments list from a response's value, or null when the value or its departments
 * are null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Department

/**
 * extract store product catalog.
 */
internal object StoreProductCatalogExtractor : (WebResponse<List<Department>>) -> List<Department>? {

    override fun invoke(response: WebResponse<List<Department>>) =
        response.value?.departments
}
