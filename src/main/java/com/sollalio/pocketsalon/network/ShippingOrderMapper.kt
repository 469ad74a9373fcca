package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

/**
 * Unwraps the order from the envelope; yields null when the data field is missing or holds no
 * order.
 */
internal object ShippingOrderMapper : Function1<WebResponse<Order>, Order?> {

    override fun invoke(it: WebResponse<Order>): Order? {
        return it.value?.order
    }
    
}
