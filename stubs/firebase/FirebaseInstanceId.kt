// Stand-in for Firebase's instance id (firebase-iid is not served here): the token is made on this
// device, once per process, and handed to success listeners at once.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import java.util.UUID

class FirebaseInstanceId private constructor() {

    /**
     * This is a random UUID, not a token issued by Firebase.
     */
    private val token = UUID.randomUUID().toString()

    val instanceId: Task<InstanceIdResult>
        get() = Task(InstanceIdResult(token))

    companion object {
        private val instance = FirebaseInstanceId()

        @JvmStatic
        fun getInstance() = instance
    }
}

class InstanceIdResult(val token: String)
