/*
 * Saves a status as its ordinal under "status" in the "consent" preferences, the form that
 * ConsentStatus.fromValue reads back. It needs App's instance to be set.
 */
package com.zenrolio.foundation.android.userconsent;

import android.content.Context;

import com.zenrolio.foundation.android.App;

/**
 * Keeps the user's consent status across starts.
 */
public class ConsentStorage {

    public void save(ConsentStatus status) {
        App.getInstance().getSharedPreferences("consent", Context.MODE_PRIVATE).edit().putInt("status", status.ordinal()).apply();
    }
}
