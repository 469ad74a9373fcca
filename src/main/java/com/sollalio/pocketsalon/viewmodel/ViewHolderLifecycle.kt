package com.sollalio.pocketsalon.viewmodel

/** A list row that is told when it comes onto the screen and when it leaves it. */
interface ViewHolderLifecycle {
    /**
     * Called when the row comes onto the screen; OnDisappear undoes it.
     */
    fun OnAppear()
    fun OnDisappear()
}
