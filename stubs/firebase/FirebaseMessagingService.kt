// Stand-in for Firebase Cloud Messaging's service (firebase-messaging is not served here, and a
// push service is not rebuilt): a plain Android Service whose onNewToken the app overrides.
package com.google.firebase.messaging

import android.app.Service
import android.content.Intent
import android.os.IBinder

open class FirebaseMessagingService : Service() {

    /**
     * Nothing in this stub ever calls this; Firebase calls it when the token changes.
     */
    open fun onNewToken(token: String?) {}

    override fun onBind(intent: Intent?): IBinder? = null
}
