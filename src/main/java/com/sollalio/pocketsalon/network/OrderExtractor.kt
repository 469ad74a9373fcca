/*
 * Returns the order from a response's value; a null value or a null order gives null.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

/**
 * extract order.
 */
internal object OrderExtractor : (WebResponse<Order>) -> Order? {

    override fun invoke(response: WebResponse<Order>) = response.value?.order

}
