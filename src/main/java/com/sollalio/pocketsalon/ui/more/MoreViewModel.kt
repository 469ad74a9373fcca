/*
 * Loads the customer's rewards balance as soon as the view model is created, and publishes it
 * through LiveData together with a loading flag that is true while the request runs.
 */
package com.sollalio.pocketsalon.ui.more

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Balance
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import timber.log.Timber

class MoreViewModel : ViewModel() {

    val balance: MutableLiveData<Balance> = MutableLiveData()
    val isLoading: MutableLiveData<Boolean> = MutableLiveData()

    init {
        getCustomerRewards()
    }

    fun getCustomerRewards() {
        isLoading.value = true

        // isLoading is cleared on both success and failure, but a failure only logs, so balance
        // keeps its previous value, or none on the first load.
        PocketSalonNetwork.getCustomerRewards { result ->
            result.success {
                isLoading.value = false
                balance.value = it
            }

            result.failure {
                isLoading.value = false
                Timber.e(it)
            }
        }
    }

}
