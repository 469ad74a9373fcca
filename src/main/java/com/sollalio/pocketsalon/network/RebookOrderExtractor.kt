/*
 * Reads the order from the response value, or returns null when no value came back.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Order

internal object RebookOrderExtractor : (WebResponse<Order>) -> Order? by { response -> response.value?.order }
