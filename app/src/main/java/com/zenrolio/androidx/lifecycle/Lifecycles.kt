package com.zenrolio.androidx.lifecycle

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Runs [action] once, on the next start of this lifecycle (at once if it has started). */
fun Lifecycle.doOnStart(action: () -> Unit) = addObserver(object : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // Removed before the action runs, so the action fires once even if the lifecycle starts
        // again later.
        removeObserver(this)
        action()
    }
})
