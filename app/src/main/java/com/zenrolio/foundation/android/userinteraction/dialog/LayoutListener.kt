/*
 * On the first global layout, offsets the root by the content height and springs it back to zero,
 * then hands off to SlideInAction.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.view.View
import android.view.ViewTreeObserver
import androidx.dynamicanimation.animation.DynamicAnimation
import springs.spring
import springs.withEndAction
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityBottomSheetBinding

internal class LayoutListener(
    private val layout: View,
    private val dialog: BottomSheetDialog,
    private val binding: ActivityBottomSheetBinding
) : ViewTreeObserver.OnGlobalLayoutListener {
    override fun onGlobalLayout() {
        // Removed first so it runs once, even though later layouts fire again.
        layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
        // Starts from the same offset that animateOut slides to, e.g. 800 px for 800 px of
        // content.
        layout.translationY = binding.contentLayout.height.toFloat()

        val animation = layout.spring(DynamicAnimation.TRANSLATION_Y)
        animation.cancel()
        animation
            .withEndAction(SlideInAction(dialog, binding))
            .animateToFinalPosition(0.0f)
    }
}
