/*
 * Holds the app's consent state as a process-wide singleton: two fixed, read-only partner lists
 * and a list of pending subscriptions that wait for a consent decision. When a decision is made,
 * applyConsent hands it to each pending subscription through that subscription's Lifecycle, so the
 * callback runs once the owner reaches the CREATED state, and then empties the list.
 * SubscriptionRemover is the counterpart that drops a subscription whose owner is destroyed before
 * any decision arrives.
 */
package com.zenrolio.foundation.android.userconsent;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import logging.Logger;
import logging.LoggerFactory;

import partners.AdPartner1;
import partners.AdPartner10;
import partners.AdPartner11;
import partners.AdPartner12;
import partners.AdPartner13;
import partners.AdPartner2;
import partners.AdPartner3;
import partners.AdPartner4;
import partners.AdPartner5;
import partners.AdPartner6;
import partners.AdPartner7;
import partners.AdPartner8;
import partners.AdPartner9;
import partners.AnalyticsPartner1;
import partners.AnalyticsPartner2;

public class Consent {
    private static final Logger LOG = LoggerFactory.getLogger("Consent");
    /**
     * Created eagerly when the class loads; the private constructor makes this the only instance.
     */
    private static final Consent INSTANCE = new Consent();

    /**
     * Package-visible so SubscriptionRemover can drop entries; it is guarded by no lock, so
     * callers share it without synchronisation.
     */
    final List<Subscription> pending = new ArrayList<>();
    /**
     * Fixed at 13 entries in this order; ConsentActivity lists them on screen and adds their count
     * to the analytics count, giving 13 + 2 = 15 partners in its message.
     */
    private final List<PartnerInfo> adProviders = Collections.unmodifiableList(
            Arrays.asList(
                    new AdPartner1(),
                    new AdPartner2(),
                    new AdPartner3(),
                    new AdPartner4(),
                    new AdPartner5(),
                    new AdPartner6(),
                    new AdPartner7(),
                    new AdPartner8(),
                    new AdPartner9(),
                    new AdPartner10(),
                    new AdPartner11(),
                    new AdPartner12(),
                    new AdPartner13()
            ));
    private final List<PartnerInfo> analyticsProviders = Collections.unmodifiableList(
            Arrays.asList(
                    new AnalyticsPartner1(),
                    new AnalyticsPartner2()
            ));
    private final ConsentStorage storage = new ConsentStorage();

    private Consent() {
    }

    public static Consent getInstance() {
        return INSTANCE;
    }

    List<PartnerInfo> getAdProviders() {
        return adProviders;
    }

    List<PartnerInfo> getAnalyticsProviders() {
        return analyticsProviders;
    }

    // Each pending listener is notified through its lifecycle, then the observer removes itself
    void applyConsent(boolean consent) {
        // Only observers are added inside the loop, so pending is not changed while it is
        // iterated.
        for (Subscription subscription : pending) {
            // An androidx Lifecycle replays missed events to a new observer, so onCreate runs at
            // once for an owner that is already created, later for one that is not, and never for
            // one already destroyed.
            subscription.owner.addObserver(new DefaultLifecycleObserver() {
                @Override
                public void onCreate(LifecycleOwner owner) {
                    subscription.listener.onConsent(consent);
                    // The observer detaches itself so the decision is delivered only once per
                    // subscription.
                    subscription.owner.removeObserver(this);
                }
            });
        }
        // Cleared after the loop, so each subscription receives at most one decision; a later
        // decision reaches only subscriptions added after this call.
        pending.clear();
    }

    /**
     * Pairs a Lifecycle with the callback to notify; it has no equals override, so list removal
     * matches by identity.
     */
    static class Subscription {
        public Lifecycle owner;
        public ConsentCallback listener;
    }

    /**
     * Paired with one Subscription: its onDestroy callback drops that subscription from the pending
     * list so no later decision is delivered to it. The other overrides only call the defaults.
     */
    static class SubscriptionRemover implements DefaultLifecycleObserver {

        Consent.Subscription subscription;
        Consent consent;

        @Override
        public void onCreate(LifecycleOwner owner) {
            DefaultLifecycleObserver.super.onCreate(owner);
        }

        // Removes the subscription from the pending list
        @Override
        public void onDestroy(LifecycleOwner owner) {
            // After applyConsent has cleared the list, this removal finds nothing and changes
            // nothing.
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
}
