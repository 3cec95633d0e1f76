package com.zenrolio.foundation.android.userinteraction.rating

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import kotlinx.coroutines.delay

/** A star of RatingScreen3: tinted for the chosen rating; it pops in the intro and for five stars. */
class StarView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs) {

    fun resetColor() = clearColorFilter()

    fun highlight() {
        // Grows to 1.3x in 150 ms, then onIntroFinished shrinks it back in 150 ms. The 300 ms
        // delay in playIntroAnimation covers both halves.
        animate().scaleX(1.3f).scaleY(1.3f).setDuration(150).withEndAction(::onIntroFinished)
    }

    /** The stars pop one after another, 100 ms apart. */
    suspend fun playIntroAnimation(index: Int) {
        delay(100L * index)
        highlight()
        delay(300)
    }

    fun onIntroFinished() {
        animate().scaleX(1f).scaleY(1f).setDuration(150)
    }

    fun onIntroCancelled() {
        animate().cancel()
        scaleX = 1f
        scaleY = 1f
    }
}
