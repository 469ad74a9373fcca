/*
 * Reads the order from the response value, or returns null if the value is missing.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

internal object RemoveProductOrderExtractor : (WebResponse<Order>) -> Order? by { response -> response.value?.order }
