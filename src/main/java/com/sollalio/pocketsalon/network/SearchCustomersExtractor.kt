/*
 * Wraps each item of the response value in a Customer, giving null if the value or its items are
 * missing.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Customer

internal object SearchCustomersExtractor : (WebResponse<Customer.Oracle>) -> List<Customer>? by
{ response -> response.value?.items?.map { Customer(it) } }
