package com.zenrolio.foundation.android.userinteraction.rating

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.annotation.StyleRes
import com.zenrolio.foundation.android.App
import com.zenrolio.foundation.android.userinteraction.dialog.next
import com.zenrolio.foundation.android.userinteraction.dialog.parcelCreator
import com.zenrolio.foundation.android.userinteraction.dialog.writeValues

/** What RatingScreen3 and RatingScreenNew show, and how; their intent carries it under KEY_CONFIG. */
class RatingConfig(
    val isDarkTheme: Boolean,
    @StyleRes val theme: Int,
    val forcePortrait: Boolean,
    val isVibrationEnabled: Boolean,
    val isSoundEnabled: Boolean,
    /** RatingScreen3: the sheet with a toolbar; else the card. */
    val isFeedbackAvailable: Boolean,
    /** Five stars chosen already: the screen asks for the store only. */
    val fiveStarsPreselected: Boolean,
    val storeLink: String,
    /** The lowest rating that goes to the store; the lower ones go to the feedback screen. */
    val storeRatingThreshold: Int,
    val settings: RatingSettings,
    /** The feedback e-mail's tags; the rating joins them. */
    val feedbackTags: List<String>,
    /** What the feedback screen offers to tick. */
    val feedbackOptions: List<String>,
    /** Added to the feedback e-mail. */
    val feedbackData: String,
    @ColorInt val feedbackColor: Int,
    @StringRes val feedbackTipResId: Int,
    @StringRes val aboutPurchasesTipResId: Int,
    @StringRes val aboutAndroidTipResId: Int,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order must match the next() calls in CREATOR one for one. Settings is written as
     * its name only.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        isDarkTheme, theme, forcePortrait, isVibrationEnabled, isSoundEnabled, isFeedbackAvailable,
        fiveStarsPreselected, storeLink, storeRatingThreshold, settings.name, feedbackTags, feedbackOptions,
        feedbackData, feedbackColor, feedbackTipResId, aboutPurchasesTipResId, aboutAndroidTipResId
    )

    companion object {
        @JvmField
        val CREATOR = parcelCreator {
            // Each next() reads the value written in the same position. Settings is rebuilt from
            // its name, so a RatingViewModel passed in comes back as a plain RatingSettings.
            RatingConfig(
                it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(),
                RatingSettings(it.next()), it.next(), it.next(), it.next(), it.next(), it.next(), it.next(), it.next()
            )
        }
    }
}

/** The rating prompt's record, kept in the app's preferences file [name]. */
open class RatingSettings(val name: String) {
    /**
     * Looked up on each access. Every instance with the same name shares one preferences file.
     */
    protected val prefs get() = App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE)

    /** The last rating chosen; 0: none. */
    val rating get() = prefs.getInt("rating", 0)

    /** How often the user came back from the store. */
    val ratedCount get() = prefs.getInt("rated_count", 0)

    /**
     * Adds one to the stored count, starting from 0 when none is stored.
     */
    fun markRated() = prefs.edit().putInt("rated_count", ratedCount + 1).apply()
}

/**
 * Stored by name. After a constant is renamed, a stored old name makes RatingViewModel.action
 * throw in valueOf.
 */
enum class RatingAction { RATE_APP, FEEDBACK }

/** What the rating screens record of the user's answer, in their settings. */
class RatingViewModel(settings: RatingSettings) : RatingSettings(settings.name) {
    /** The last action taken, or null. */
    val action get() = prefs.getString("action", null)?.let(RatingAction::valueOf)

    /** How often the prompt was shown, and where it was opened from, as its launcher records them. */
    val promptCount get() = prefs.getInt("prompt_count", 0)
    val clickPosition get() = prefs.getInt("click_position", 0)

    fun trackAction(action: RatingAction) = prefs.edit().putString("action", action.name).apply()

    fun onStoreOpened() = prefs.edit().putBoolean("store_opened", true).apply()

    fun saveRating(rating: Int) = prefs.edit().putInt("rating", rating).apply()
}

/** A rating of one to five stars. */
data class Rating(val value: Int) {
    companion object {
        /**
         * Zero stars colors none, and Submit starts disabled while the rating is 0.
         */
        val UNRATED = Rating(0)
    }
}
