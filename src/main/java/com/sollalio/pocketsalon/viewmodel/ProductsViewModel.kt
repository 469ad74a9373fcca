/*
 * Fetches product data for the current company, store and customer through PocketSalonNetwork
 * callbacks and publishes the results in LiveData for observers. The instance fields hold
 * per-screen lists and error text. The companion's carousel is shared by every instance and can be
 * filled without one. loadHistory and the companion's loadProducts build the carousel the same way
 * from a triple of history, shelf and recommendation lists, and loadHistory also sets history.
 * Failures in loadCatalog, loadHistory, loadProductsForCategory and searchProducts put the
 * exception's localized message in error.
 */
package com.sollalio.pocketsalon.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.github.kittinunf.result.failure
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Department
import com.sollalio.pocketsalon.model.Product
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import timber.log.Timber

class ProductsViewModel : ViewModel(){
    val history = MutableLiveData<List<Product>>()
    val departments = MutableLiveData<List<Department>>()
    val products = MutableLiveData<List<Product>>()
    var error = MutableLiveData<String>()

    companion object {
        // Lives in the companion, so every ProductsViewModel instance and any caller of
        // loadProducts read and write the same list.
        val carousel = MutableLiveData<List<Product>>()
        fun showCarousel() : Boolean {
            // Elvis binds tighter than comparison, so this reads as (size ?: 0) > 0; a null list
            // gives false.
            return carousel.value?.size ?: 0 > 0
        }

        fun loadProducts(){
            val companyKey = Company.current.token
            val storeId = Store.current.id
            val customerId = Customer.current.id
            PocketSalonNetwork.getProducts(customerId, storeId, companyKey) {
                it.success { products ->
                    val history = products.first
                    val shelf = products.second
                    val recommendations = products.third

                    // distinctBy keeps the first product for each id, so history ids [3, 3, 5]
                    // give [3, 5]; history is not filtered for sellability, unlike the other two
                    // lists.
                    val hx = (history ?: listOf()).distinctBy { it.id }
                    val sx = (shelf ?: listOf()).filter { it.canSellOnline && it.canPurchase }
                    val rx = (recommendations ?: listOf()).filter { it.canSellOnline && it.canPurchase }

                    // Fall back to the shelf products when there is no history and no recommendations
                    if (hx.isEmpty() && rx.isEmpty()){
                        carousel.value = sx
                    } else {
                        // History comes first, then recommendations; duplicates across the two
                        // stay in, and the shelf is ignored. For example, hx = [A] and rx = [B]
                        // give [A, B].
                        carousel.value = (hx + rx)
                    }
                }

                // A failed request leaves the carousel at its previous value and reports no error.
                it.failure { }
            }
        }
    }

    fun loadCatalog(){
        val companyKey = Company.current.token
        val storeId = Store.current.id

        PocketSalonNetwork.getStoreProductCatalog(companyKey, storeId, 0) {
            it.success { departments.value = it }
            it.failure { error.value = it.localizedMessage }
        }
    }

    fun loadHistory(){
        val companyKey = Company.current.token
        val storeId = Store.current.id
        val customerId = Customer.current.id
        PocketSalonNetwork.getProducts(customerId, storeId, companyKey) {
            it.success { products ->
                val hx = (products.first ?: listOf()).distinctBy { it.id }
                val sx = (products.second ?: listOf()).filter { it.canSellOnline && it.canPurchase }
                val rx = (products.third ?: listOf()).filter { it.canSellOnline && it.canPurchase }

                if (hx.isEmpty() && rx.isEmpty()){
                    carousel.value = sx
                } else {
                    carousel.value = (hx + rx)
                }

                // Set after carousel, so carousel observers are notified first.
                history.value = hx
            }

            it.failure {
                error.value = it.localizedMessage
            }
        }
    }

    fun loadProductsForCategory(categoryId: Int){
        val companyKey = Company.current.token
        val storeId = Store.current.id
        val customerId = Customer.current.id
        PocketSalonNetwork.getProductsForCategory(categoryId, companyKey, storeId, customerId, 0) {
            it.success { products.value = it }
            it.failure { error.value = it.localizedMessage }
        }
    }

    fun searchProducts(query: String) {
        // Unlike the other loaders, no company, store or customer is passed. Results are filtered
        // only on canSellOnline, not canPurchase.
        PocketSalonNetwork.searchProducts(query) {
            it.success {
                // Earlier results are replaced, an empty list included.
                products.value = it.filter { it.canSellOnline }
            }

            it.failure {
                error.value = it.localizedMessage
            }
        }
    }

    fun apiTest(){
        PocketSalonNetwork.apiTest() {
            it.success {
                // Success is only logged; no LiveData changes.
                Timber.d("good: " + it)
            }

            it.failure { Timber.e(it) }
        }

    }
}
