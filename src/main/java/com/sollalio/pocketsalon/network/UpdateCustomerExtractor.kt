/*
 * Reads the customer from the response value, or returns null when no value came back.
 */
package com.sollalio.pocketsalon.network

import com.sollalio.pocketsalon.model.Customer

internal object UpdateCustomerExtractor : (WebResponse<Customer>) -> Customer? by { response -> response.value?.customer }
