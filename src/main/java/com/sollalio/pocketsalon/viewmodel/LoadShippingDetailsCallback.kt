/*
 * Publishes a shipping-details load result through the given LiveData: the loaded details on
 * success, or null on failure, with the exception's localized message also posted to the cart
 * model's error LiveData.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.ShippingDetails

class LoadShippingDetailsCallback(private val model: CartViewModel,
                                  private val output: MutableLiveData<ShippingDetails?>
) : (Result<ShippingDetails, Exception>) -> Unit {
    override fun invoke(result: Result<ShippingDetails, Exception>) {
        result.success { output.value = it }
        result.failure {
            // Setting null replaces any earlier details, so observers never keep showing a
            // previous value after a failed load.
            output.value = null
            model.error.value = it.localizedMessage
        }
    }
}
