package com.zenrolio.foundation.android.userinteraction;

/**
 * What the rating popup reports to the usage logger.
 */
public enum RatingEvents {
    /**
     * An opened and a declined outcome for the store prompt and for the feedback prompt.
     */
    STORE_OPENED, RATING_DECLINED, FEEDBACK_OPENED, FEEDBACK_DECLINED
}
