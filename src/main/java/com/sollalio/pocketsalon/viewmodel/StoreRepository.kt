/*
 * Keeps one store as JSON in the app's private shared preferences and reloads it from the server.
 * Each method returns quietly, or returns null, when the application context or preferences are
 * unavailable, and a failed server call changes nothing.
 */
package com.sollalio.pocketsalon.viewmodel

import android.content.Context
import com.github.kittinunf.result.success
import com.sollalio.pocketsalon.PocketSalonApplication
import com.sollalio.pocketsalon.model.Company
import com.sollalio.pocketsalon.model.Environment
import com.sollalio.pocketsalon.model.Store
import com.sollalio.pocketsalon.network.PocketSalonNetwork
import com.squareup.moshi.Moshi

/**
 * Persists the selected store in the app's private shared preferences, under the "store" key,
 * as CustomerRepository does for the customer.
 */
class StoreRepository {

    fun loadStore() : Store? {
        val context = PocketSalonApplication.instance.applicationContext ?: return null
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return null
        val json = prefs.getString("store", null)
        // A missing key and an empty string both mean no saved store.
        if (json.isNullOrEmpty()) return null
        // Malformed JSON makes Moshi throw here instead of returning null.
        return Moshi.Builder().build().adapter(Store::class.java).fromJson(json)
    }

    fun clearStore() {
        val context = PocketSalonApplication.instance.applicationContext ?: return
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return
        // commit() writes synchronously, so a load right after sees the removal.
        prefs.edit().remove("store").commit()
    }

    fun saveStore(store: Store) {
        val context = PocketSalonApplication.instance.applicationContext ?: return
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return
        prefs.edit().putString("store", Moshi.Builder().build().adapter(Store::class.java).toJson(store)).commit()
    }

    /**
     * Reloads the current store from the server; on success it becomes Store.current and is saved.
     */
    fun updateStore() {
        // Uses the store's own company token when it has one, else the current company's; only the
        // first store returned is kept.
        PocketSalonNetwork.getStore(Store.current.id, Store.current.comToken ?: Company.current.token) { result ->
            result.success { stores ->
                stores.firstOrNull()?.let {
                    Store.current = it
                    saveStore(it)
                }
            }
        }
    }
}
