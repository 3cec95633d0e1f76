package com.zenrolio.foundation.android.userconsent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Paired with one Subscription: its onDestroy callback drops that subscription from the pending
 * list so no later decision is delivered to it. The other overrides only call the defaults.
 */
class Consent$5 implements DefaultLifecycleObserver {

    Consent.Subscription subscription;
    Consent consent;

    @Override
    public void onCreate(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onCreate(owner);
    }

    // Removes the subscription from the pending list
    @Override
    public void onDestroy(LifecycleOwner owner) {
        // Subscription does not override equals, so only this exact instance is removed. Removing
        // one already cleared has no effect.
        consent.pending.remove(subscription);
    }

    @Override
    public void onPause(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onPause(owner);
    }

    @Override
    public void onResume(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onResume(owner);
    }

    @Override
    public void onStart(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStart(owner);
    }

    @Override
    public void onStop(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.onStop(owner);
    }
}
