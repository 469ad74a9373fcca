/*
 * Unwraps the order from a WebResponse envelope and yields null when the data part is absent.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

internal object ShippingOrderMapper : (WebResponse<Order>) -> Order? {

    override fun invoke(response: WebResponse<Order>): Order? {
        return response.value?.order
    }
    
}
