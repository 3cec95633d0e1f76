/*
 * Defines the parcelable configs that BottomSheetDialog and InteractionDialog get through their
 * intents, plus the helpers that parcel them. writeToParcel hands every field, in order, to
 * writeValues, and the CREATOR from parcelCreator reads them back one next() at a time. The image
 * and buttons travel as bare resource ids, null when absent, and are rebuilt on reading.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.annotation.StyleRes

/** The image at the top of a dialog. */
class DialogImage(@DrawableRes val resId: Int)

/** A dialog's button, by its text. */
class DialogButton(@StringRes val textResId: Int)

/** What [BottomSheetDialog] shows, and how; its intent carries it under EXTRA_CONFIG. */
class BottomSheetDialogConfig(
    val title: String,
    val message: String?,
    val image: DialogImage?,
    val primaryButton: DialogButton?,
    val secondaryButton: DialogButton?,
    val withConfetti: Boolean,
    val cancelableOnTouchOutside: Boolean,
    val isDarkTheme: Boolean,
    @StyleRes val theme: Int,
    val isVibrationEnabled: Boolean,
    val isSoundEnabled: Boolean,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * This order is the parcel's layout. CREATOR's next() calls must follow it one for one, or
     * values land in the wrong fields or fail their cast.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        title, message, image?.resId, primaryButton?.textResId, secondaryButton?.textResId, withConfetti,
        cancelableOnTouchOutside, isDarkTheme, theme, isVibrationEnabled, isSoundEnabled
    )

    companion object {
        @JvmField
        val CREATOR = parcelCreator {
            // Kotlin evaluates arguments left to right, so each it.next() takes the next written
            // value. Nullable Int ids become DialogImage or DialogButton again through let, and
            // null stays null.
            BottomSheetDialogConfig(
                it.next(), it.next(), it.next<Int?>()?.let(::DialogImage), it.next<Int?>()?.let(::DialogButton),
                it.next<Int?>()?.let(::DialogButton), it.next(), it.next(), it.next(), it.next(), it.next(), it.next()
            )
        }
    }
}

/** What [InteractionDialog] shows, and how; its intent carries it under EXTRA_CONFIG. */
class InteractionDialogConfig(
    val title: String,
    val message: String?,
    val icon: DialogImage?,
    val primaryButton: DialogButton?,
    val secondaryButton: DialogButton?,
    val showConfetti: Boolean,
    val isCancelable: Boolean,
    val showDismissButton: Boolean,
    val displayMode: InteractionDialog.DisplayMode,
    val isDarkTheme: Boolean,
    @StyleRes val themeResId: Int,
    /** The usage event of the user's answer, with its parameters; null: none. */
    val trackingName: String?,
    val trackingParams: Map<String, String>,
) : Parcelable {
    override fun describeContents() = 0

    /**
     * displayMode is an enum, so writeValue stores it as a Serializable. trackingParams is written
     * as a Map, and both come back from readValue.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeValues(
        title, message, icon?.resId, primaryButton?.textResId, secondaryButton?.textResId, showConfetti,
        isCancelable, showDismissButton, displayMode, isDarkTheme, themeResId, trackingName, trackingParams
    )

    companion object {
        @JvmField
        val CREATOR = parcelCreator {
            InteractionDialogConfig(
                it.next(), it.next(), it.next<Int?>()?.let(::DialogImage), it.next<Int?>()?.let(::DialogButton),
                it.next<Int?>()?.let(::DialogButton), it.next(), it.next(), it.next(), it.next(), it.next(),
                it.next(), it.next(), it.next()
            )
        }
    }
}

// the configs' parcelling, also of rating.RatingConfig
internal fun Parcel.writeValues(vararg values: Any?) = values.forEach(::writeValue)

@Suppress("UNCHECKED_CAST")
internal fun <T> Parcel.next(): T = readValue(DialogImage::class.java.classLoader) as T

/**
 * Inline with a reified T so that arrayOfNulls can build a real T array for newArray.
 */
internal inline fun <reified T> parcelCreator(crossinline read: (Parcel) -> T) = object : Parcelable.Creator<T> {
    override fun createFromParcel(source: Parcel) = read(source)
    override fun newArray(size: Int) = arrayOfNulls<T>(size)
}
