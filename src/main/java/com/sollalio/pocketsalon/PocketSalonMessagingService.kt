/*
 * Keeps the latest Firebase registration token in a shared field, set either on an explicit
 * updateToken request or when Firebase issues a new token.
 */
package com.sollalio.pocketsalon

import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.messaging.FirebaseMessagingService
import timber.log.Timber

class PocketSalonMessagingService: FirebaseMessagingService() {

    companion object {
        /**
         * Reading it before either path sets it throws.
         */
        lateinit var currentToken: String

        public fun updateToken() {
            FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
                currentToken = instanceIdResult.token
            }
        }
    }

    override fun onNewToken(token: String?) {
        currentToken = token ?: ""
        Timber.d("Token: " + token)

        super.onNewToken(token)
    }

}
