/*
 * Handles a staff search reply by publishing the found list to the caller's LiveData, or the
 * failure message to the cart view model's error.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import com.github.kittinunf.result.Result
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Staff

class SearchForStaffResultHandler(
    private val model: CartViewModel,
    private val staff: MutableLiveData<List<Staff>>
) : (Result<List<Staff>, Exception>) -> Unit {
    override fun invoke(result: Result<List<Staff>, Exception>) {
        result.success {
            // An empty list is published as it is.
            staff.value = it
        }

        result.failure {
            model.error.value = it.localizedMessage
        }
    }
}
