// Stand-in for Google Play services' Task (play-services-tasks needs Google Play services on the
// device): a task that is complete when made, and calls success listeners at once.
package com.google.android.gms.tasks

fun interface OnSuccessListener<T> {
    fun onSuccess(result: T)
}

class Task<T>(private val result: T) {

    fun addOnSuccessListener(listener: OnSuccessListener<in T>): Task<T> {
        // Called inline at once; the real Task delivers to the main thread.
        listener.onSuccess(result)
        return this
    }
}
