/*
 * Backs the login and store-finding screens: each public method starts a PocketSalonNetwork call
 * and, in its callback, writes the result into one of the LiveData fields the UI observes.
 * lookupCustomer fills customers, which loadStoresOfCustomers then reads, so lookupCustomer must
 * finish first. Most failures go to the shared error field, set to the message and then straight
 * back to null. login clears customer the same way. passwordReminder instead returns its own
 * LiveData per call.
 */
package com.sollalio.pocketsalon.viewmodel

import android.location.Location
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.PocketSalonMessagingService
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import timber.log.Timber

class LoginViewModel : ViewModel() {
    var email = MutableLiveData<String>()

    /**
     * Holds at most one customer per companyId, as filtered by lookupCustomer, and is the input to
     * loadStoresOfCustomers.
     */
    var customers = MutableLiveData<List<Customer>>()
    var stores = MutableLiveData<List<Store>>()
    var error = MutableLiveData<String>()
    var customer = MutableLiveData<Customer>()
    var foundStores = MutableLiveData<List<Store>>()

    fun setEmail(newEmail: String) {
        email.value = newEmail
    }

    fun lookupCustomer() {
        // A missing email is sent as an empty string, whereas login returns early without one.
        val email: String = this.email.value ?: ""
        PocketSalonNetwork.searchCustomers(email) { result ->
            result.apply {
                success { customers ->
                    // Keep only the first customer of each company
                    val seenCompanies = HashSet<String?>()
                    val firstOfEachCompany = ArrayList<Customer>()
                    for (customer in customers) {
                        // HashSet.add returns false for a companyId already seen, so for customers
                        // A(c1), B(c2), C(c1) only A and B are kept; a null companyId also counts
                        // as one key.
                        if (seenCompanies.add(customer.companyId))
                            firstOfEachCompany.add(customer)
                    }

                    this@LoginViewModel.customers.value = firstOfEachCompany

                }

                failure {
                    this@LoginViewModel.error.value = it.localizedMessage
                    // Setting null right after the message makes it a one-shot event; observers
                    // receive the message and then null, so they must ignore null.
                    this@LoginViewModel.error.value = null
                }
            }
        }
    }

    fun loadStoresOfCustomers() {
        val stores: MutableList<Store> = ArrayList()
        // Counts exactly the customers that pass the same check as the loop below, so the
        // countdown hits zero on the last callback; if none qualify, no request is made and stores
        // is never set.
        var jobs = customers.value?.count { it.companyId != null && it.storeId != 0L } ?: 0
        customers.value?.forEach { customer ->
            val companyId = customer.companyId
            val storeId = customer.storeId
            if (companyId != null && storeId != 0L) {
                PocketSalonNetwork.getStore(storeId, companyId) { result ->
                    result.apply {
                        success {
                            if (it.isNotEmpty()) {
                                // Only the first store of each response is kept; an empty response
                                // adds nothing but still finishes its job.
                                stores.add(it[0])
                            }
                        }

                        failure {
                            // Log error but let the rest of the stores continue their calls
                            Timber.e(it)
                        }
                    }

                    // Decremented on success and failure alike, so three requests with one failure
                    // still publish two stores. The main-thread-only .value setter used in these
                    // callbacks means they run one at a time on that thread, so the shared counter
                    // and list are not updated concurrently.
                    jobs--
                    // Finish all jobs and notify
                    if (jobs == 0) {
                        this@LoginViewModel.stores.value = stores.toList()
                    }
                }
            }
        }
    }

    fun login(password: String) {
        // Without a stored email, login makes no request and posts no error.
        val email = this.email.value ?: return

        PocketSalonNetwork.login(email, password) { result ->
            result.apply {
                success { customer ->
                    this@LoginViewModel.customer.value = customer
                    // Cleared right after being set, so observers receive the logged-in customer
                    // once and then null.
                    this@LoginViewModel.customer.value = null
                }

                failure {
                    this@LoginViewModel.error.value = it.localizedMessage
                    this@LoginViewModel.error.value = null
                }
            }
        }
    }

    fun passwordReminder(email: String, token: String): LiveData<Boolean> {
        // A new LiveData per call lets each caller observe only its own request; failure sets
        // false and also posts to the shared error.
        val isSent = MutableLiveData<Boolean>()
        PocketSalonNetwork.passwordReminder(email, token) { result ->
            result.apply {
                success {
                    isSent.value = true
                }

                failure {
                    isSent.value = false
                    this@LoginViewModel.error.value = it.localizedMessage
                    this@LoginViewModel.error.value = null
                }
            }
        }
        return isSent
    }

    fun register() {
        // Reads the global current customer and messaging token, so both must be set before
        // calling.
        val id = Customer.current.id
        val token = PocketSalonMessagingService.currentToken
        PocketSalonNetwork.register(id, token) { result ->
            result.apply {
                success {
                    // Nothing to do on success
                }

                failure {
                    this@LoginViewModel.error.value = it.localizedMessage
                    this@LoginViewModel.error.value = null
                }
            }
        }
    }

    fun searchStores(query: String) {
        // Queries shorter than three characters make no request and post a validation message
        // through error instead.
        if (query.length >= 3) {
            PocketSalonNetwork.searchStores(query) { result ->
                result.apply {
                    success {
                        this@LoginViewModel.foundStores.value = it
                    }

                    failure {
                        this@LoginViewModel.error.value = it.localizedMessage
                        this@LoginViewModel.error.value = null
                    }
                }
            }
        } else {
            this.error.value = "Minimum of 3 characters needed for search."
            this.error.value = null
        }
    }

    fun searchStores(location: Location) {
        // All three searchStores overloads write foundStores, so whichever search completes last
        // wins.
        PocketSalonNetwork.searchStores(location.latitude, location.longitude) { result ->
            result.apply {
                success {
                    this@LoginViewModel.foundStores.value = it
                }

                failure {
                    this@LoginViewModel.error.value = it.localizedMessage
                    this@LoginViewModel.error.value = null
                }
            }
        }
    }

    fun searchStores(company: Company) {
        // The company's token selects which locations are listed.
        PocketSalonNetwork.getLocationList(company.token) { result ->
            result.apply {
                success {
                    this@LoginViewModel.foundStores.value = it
                }

                failure {
                    this@LoginViewModel.error.value = it.localizedMessage
                    this@LoginViewModel.error.value = null
                }
            }
        }
    }

    fun unregister() {
        // Only the messaging token is sent here, not the customer id that register sends.
        val token = PocketSalonMessagingService.currentToken
        PocketSalonNetwork.unregister(token) { result ->
            result.apply {
                success {
                    // Nothing to do on success
                }

                failure {
                    this@LoginViewModel.error.value = it.localizedMessage
                    this@LoginViewModel.error.value = null
                }
            }
        }
    }
}
