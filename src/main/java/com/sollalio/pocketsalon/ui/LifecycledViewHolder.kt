package com.sollalio.pocketsalon.ui

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.RecyclerView
import com.sollalio.pocketsalon.viewmodel.ViewHolderLifecycle

/**
 * A list row with a lifecycle of its own, started while it is on the screen, so that what it
 * observes updates it only then.
 */
open class LifecycledViewHolder(view: View) : RecyclerView.ViewHolder(view), LifecycleOwner, ViewHolderLifecycle {
    /**
     * The registry starts at CREATED, so observers bound to this owner get no updates until
     * OnAppear moves it to STARTED.
     */
    private val registry = LifecycleRegistry(this).apply { currentState = Lifecycle.State.CREATED }

    override fun getLifecycle(): Lifecycle = registry

    override fun OnAppear() {
        registry.currentState = Lifecycle.State.STARTED
    }

    override fun OnDisappear() {
        // The registry goes back to CREATED, not DESTROYED, so the row can appear again with its
        // observers still registered.
        registry.currentState = Lifecycle.State.CREATED
    }
}
