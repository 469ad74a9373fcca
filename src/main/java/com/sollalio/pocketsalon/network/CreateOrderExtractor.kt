/*
 * Returns the order held in a response's value, or null when the value or its order is null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

/**
 * extract order for createOrder API
 */
internal object CreateOrderExtractor : (WebResponse<Order>) -> Order? {

    override fun invoke(response: WebResponse<Order>) = response.value?.order

}
