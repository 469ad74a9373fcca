/*
 * Checks how the saved session is restored at start-up. The customer is restored only together
 * with a saved store, and the store's comToken becomes the current company's token. Each test
 * writes through the repositories and resets the in-memory current values, so only what the
 * preferences hold can make the asserts pass.
 */
package com.sollalio.pocketsalon

import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import com.sollalio.pocketsalon.viewmodel.StoreRepository
import com.squareup.moshi.Moshi
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SessionTest {

    private val moshi = Moshi.Builder().build()

    @Test
    fun savedCustomerAndStoreAreRestoredAtStart() {
        CustomerRepository().saveCustomer(moshi.adapter(Customer::class.java).fromJson("""{"id":7,"email":"ann@example.com","firstName":"Ann"}""")!!)
        StoreRepository().saveStore(moshi.adapter(Store::class.java).fromJson("""{"id":2,"comToken":"tok","name":"Downtown"}""")!!)
        Customer.current = Customer()
        Store.current = Store()

        PocketSalonApplication.checkedSavedState()

        assertEquals(7L, Customer.current.id)
        assertEquals("Downtown", Store.current.name)
        // The company token comes from the saved store's comToken, not from a saved company.
        assertEquals("tok", Company.current.token)
    }

    @Test
    fun nothingIsRestoredWithoutASavedStore() {
        CustomerRepository().saveCustomer(moshi.adapter(Customer::class.java).fromJson("""{"id":7}""")!!)
        StoreRepository().clearStore()
        Customer.current = Customer()

        PocketSalonApplication.checkedSavedState()

        // 0 is the id of a fresh Customer(), so the saved customer was not restored.
        assertEquals(0L, Customer.current.id)
    }
}
