/*
 * Restores a saved customer and store into the app-wide current values when the process starts,
 * then registers for process lifecycle events, which it only logs.
 */
package com.sollalio.pocketsalon

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.multidex.MultiDexApplication
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.viewmodel.CustomerRepository
import com.sollalio.pocketsalon.viewmodel.StoreRepository
import timber.log.Timber

class PocketSalonApplication: MultiDexApplication(), LifecycleObserver {

    public companion object {
        /**
         * Assigned first thing in onCreate; reading it before that throws, as with any unset
         * lateinit.
         */
        lateinit var instance: PocketSalonApplication

        public fun checkedSavedState() {
            val customerRepository = CustomerRepository()
            val storeRepository = StoreRepository()

            // Current values are set only when both a customer and a store load; if either is
            // null, nothing changes.
            customerRepository.loadCustomer()?.let { customer ->
                storeRepository.loadStore()?.let { store ->
                    Company.current = Company(store.comToken)
                    Store.current = store
                    Customer.current = customer
                }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        instance = this

        checkedSavedState()

        // ProcessLifecycleOwner reports start and stop for the whole app, not for one activity.
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public fun onAppMovedToForeground() {
        Timber.d("PocketSalon moved to foreground")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public fun onAppMovedToBackground() {
        Timber.d("PocketSalon moved to background")
    }

}
