/*
 * Stores the current customer as a JSON string and the email as a plain string in the app's
 * private shared preferences, under the "customer" and "email" keys. Each method looks up the
 * application context and the preferences file named by Environment.preferencesRoot for itself. If
 * either is missing, the method does nothing or returns null. Writes go through commit, so they
 * finish before the method returns.
 */
package com.sollalio.pocketsalon.viewmodel

import android.content.Context
import com.sollalio.pocketsalon.PocketSalonApplication
import com.sollalio.pocketsalon.model.Customer
import com.sollalio.pocketsalon.model.Environment
import com.squareup.moshi.Moshi

class CustomerRepository {

    fun loadCustomer() : Customer? {
        val context = PocketSalonApplication.instance.applicationContext ?: return null
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return null

        var result : Customer? = null
        // A missing key comes back as "", so an absent or empty stored value skips parsing and
        // leaves result null.
        prefs.getString("customer", "").let {
            if (!it.isNullOrEmpty()) {
                val moshi = Moshi.Builder().build()
                result = moshi.adapter(Customer::class.java).fromJson(it)
            }
        }
        return result
    }

    fun clearCustomer() {
        val context = PocketSalonApplication.instance.applicationContext ?: return
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return
        val edit = prefs.edit()
        edit.remove("customer")
        edit.commit()
    }

    fun saveCustomer(customer: Customer) {
        val context = PocketSalonApplication.instance.applicationContext ?: return
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return
        val edit = prefs.edit()
        val moshi = Moshi.Builder().build()
        // This overwrites any earlier customer in one step. Moshi serializes the whole Customer
        // object each time.
        edit.putString("customer", moshi.adapter(Customer::class.java).toJson(customer))
        edit.commit()
    }

    /**
     * Passing null deletes the key instead of storing a null value, so loadEmail then returns
     * null.
     */
    fun saveEmail(email: String?) {
        val context = PocketSalonApplication.instance.applicationContext ?: return
        val prefs = context.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE) ?: return
        val edit = prefs.edit()
        if (email == null) {
            edit.remove("email")
        }
        else {
            edit.putString("email", email)
        }
        edit.commit()
    }

    /**
     * This uses safe calls where the other methods use early returns, so a missing context,
     * missing preferences or an unset key all give null.
     */
    fun loadEmail() : String? {
        val context = PocketSalonApplication.instance.applicationContext
        val prefs = context?.getSharedPreferences(Environment.preferencesRoot, Context.MODE_PRIVATE)
        return prefs?.getString("email", null)
    }
}
