/*
 * Requests the store list from PocketSalonNetwork and publishes each successful result through
 * currentStores for observers to read. A failed request publishes nothing, so observers keep the
 * last list they received.
 */
package com.sollalio.pocketsalon.ui.more

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork

class MoreChangeSalonViewModel : ViewModel() {
    val currentStores = MutableLiveData<List<Store>>()

    fun getLocationList() {
        PocketSalonNetwork.getLocationList { result ->
            result.success {
                currentStores.value = it
            }
            result.failure {
                // errors are ignored
            }
        }
    }

}
