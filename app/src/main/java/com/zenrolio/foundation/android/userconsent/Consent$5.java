package com.zenrolio.foundation.android.userconsent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Paired with one Subscription: its b callback drops that subscription from the pending list so no
 * later decision is delivered to it. The other overrides only call the defaults.
 */
class Consent$5 implements DefaultLifecycleObserver {

    Consent.Subscription subscription;
    Consent consent;

    @Override
    public void a(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.a(owner);
    }

    // Removes the subscription from the pending list
    @Override
    public void b(LifecycleOwner owner) {
        // Subscription does not override equals, so only this exact instance is removed. Removing
        // one already cleared has no effect.
        consent.pending.remove(subscription);
    }

    @Override
    public void c(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.c(owner);
    }

    @Override
    public void e(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.e(owner);
    }

    @Override
    public void g(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.g(owner);
    }

    @Override
    public void h(LifecycleOwner owner) {
        DefaultLifecycleObserver.super.h(owner);
    }
}
