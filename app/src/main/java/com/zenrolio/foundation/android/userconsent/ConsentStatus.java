package com.zenrolio.foundation.android.userconsent;

/**
 * Passed and stored as its ordinal.
 */
public enum ConsentStatus {
    /**
     * Reordering changes stored and passed values, so new statuses go at the end.
     */
    UNKNOWN, GRANTED, DENIED;

    /**
     * Any value that is no status's ordinal is UNKNOWN.
     */
    public static ConsentStatus fromValue(int value) {
        return value > 0 && value < values().length ? values()[value] : UNKNOWN;
    }
}
