/*
 * Returns the serviceCatalog from a response's value, or null when the value or its catalog is
 * null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.ServiceCatalog

/**
 * extract service catalog.
 */
internal object ServiceCatalogExtractor : (WebResponse<ServiceCatalog>) -> ServiceCatalog? {

    override fun invoke(response: WebResponse<ServiceCatalog>) = response.value?.serviceCatalog

}
