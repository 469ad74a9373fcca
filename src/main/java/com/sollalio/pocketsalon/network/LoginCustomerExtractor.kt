/*
 * Delegates to a lambda that reads the customer from the response value, or returns null when the
 * value is absent.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Customer

internal object LoginCustomerExtractor : (WebResponse<Customer>) -> Customer? by { response -> response.value?.customer }
