/*
 * Loads the popular services and then the full service catalog as soon as the view model is
 * created, and publishes the results through LiveData for the booking screens. The catalog request
 * runs only after the popular request ends, whatever its outcome, and the merged department list
 * is built only after the catalog arrives. isLoading stays true from the start until the catalog
 * either fails or has been parsed. search filters a private copy of the catalog's services and
 * returns nothing until the catalog has loaded.
 */
package com.sollalio.pocketsalon.ui.booking

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.ServiceCatalog
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import timber.log.Timber

class ServiceSelectionViewModel : ViewModel() {

    var serviceCatalog: MutableLiveData<ServiceCatalog> = MutableLiveData()

    var catalogServices: MutableLiveData<List<Department.Service>> = MutableLiveData()
    /**
     * Copy of the catalog's services that search reads; it stays empty until the catalog request
     * succeeds.
     */
    private var allServices = listOf<Department.Service>()

    /**
     * Not LiveData, so nothing is notified when it fills; it is complete before the catalog
     * request starts.
     */
    var popularServices = mutableListOf<Department.Service>()

    var searchResults: MutableLiveData<List<Department.Service>> = MutableLiveData()

    var isLoading: MutableLiveData<Boolean> = MutableLiveData()

    var fullCatalog: MutableLiveData<List<Department>> = MutableLiveData()


    init {
        loadPopularServices()
    }

    private fun loadPopularServices() {
        isLoading.value = true
        // Both outcomes continue to the catalog request, so a failure here only leaves
        // popularServices empty.
        PocketSalonNetwork.getPopularServices { result ->
            result.success {
                popularServices.addAll(it)
                getServices()
            }
            result.failure {
                Timber.e(it)
                getServices()
            }
        }
    }

    private fun getServices() {
        PocketSalonNetwork.getServiceCatalog { result ->
            result.success {
                serviceCatalog.value = it
                catalogServices.value = it.allServices
                allServices = it.allServices
                parseAllServicesFromCatalog(it)
            }
            result.failure {
                Timber.e(it)
                // On success, loading is cleared in parseAllServicesFromCatalog instead.
                isLoading.value = false
            }
        }
    }

    private fun parseAllServicesFromCatalog(catalog: ServiceCatalog) {
        val departmentList = mutableListOf<Department>()
        // Salon, spa and nails departments are merged with null sections skipped, then sorted by
        // name; equal names keep this merge order because sortedBy is stable.
        catalog.salon?.departments?.forEach { departmentList.add(it) }
        catalog.spa?.departments?.forEach { departmentList.add(it) }
        catalog.nails?.departments?.forEach { departmentList.add(it) }
        fullCatalog.value = departmentList.sortedBy { it.name }
        isLoading.value = false
    }

    fun search(query: String) {
        val result = allServices.filter {
            // Case-insensitive substring match where a null name never matches; an empty query
            // matches every service that has a name.
            it.serviceName?.contains(query, ignoreCase = true) ?: false
        }
        searchResults.value = result
    }
}
