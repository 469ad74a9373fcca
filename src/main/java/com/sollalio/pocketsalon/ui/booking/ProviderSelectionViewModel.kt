/*
 * Loads the staff who offer a service from the network and publishes them as LiveData. The last
 * successful result is kept as a cache, which local search filters and cancelSearch restores.
 */
package com.sollalio.pocketsalon.ui.booking

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Staff
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import timber.log.Timber

class ProviderSelectionViewModel : ViewModel() {

    /**
     * Stays empty until the first successful load, so a search before then yields an empty list.
     */
    private var staffCache: List<Staff> = listOf()

    val serviceProviders = MutableLiveData<List<Staff>>()

    fun getProviders(id: Long) {
        PocketSalonNetwork.getStaffForServiceId(id) { result ->
            result.success {
                staffCache = it
                serviceProviders.value = it
            }
            // On failure the error is only logged, and both the cache and the displayed list keep
            // their previous contents.
            result.failure { Timber.e(it) }
        }
    }

    fun searchForTerm(term: CharSequence) {
        val newList = mutableListOf<Staff>().apply {
            staffCache.forEach {
                val searchable = it.name
                // The match is a case-insensitive substring test, so "jo" matches "Joan" and
                // "Major"; staff with a null name never match.
                if (searchable?.contains(term, true) == true) {
                    add(it)
                }
            }
        }
        serviceProviders.value = newList
    }

    fun cancelSearch() {
        serviceProviders.value = staffCache
    }
}
