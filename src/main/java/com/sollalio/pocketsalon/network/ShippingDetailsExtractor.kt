/*
 * Builds ShippingDetails from the value's ranges and types; a null value still yields an object,
 * with both arguments null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.ShippingDetails

/**
 * extract shipping details.
 */
internal object ShippingDetailsExtractor : (WebResponse<ShippingDetails.Type>) -> ShippingDetails {

    override fun invoke(response: WebResponse<ShippingDetails.Type>) = ShippingDetails(response.value?.ranges, response.value?.types)

}
