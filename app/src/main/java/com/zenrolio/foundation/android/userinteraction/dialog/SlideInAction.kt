/*
 * Runs when the slide-in ends; if the config enables confetti, it bursts 400 pieces from a line
 * above the sheet.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import com.zenrolio.foundation.android.userinteraction.databinding.ActivityBottomSheetBinding

internal class SlideInAction(
    private val dialog: BottomSheetDialog,
    private val binding: ActivityBottomSheetBinding
) : () -> Unit {
    override fun invoke() {
        if (dialog.config.withConfetti) {
            val paddingX = 50f
            val resumeY = -150f
            // For a 1080 px root, x spans -50 to 1130 at y -150, so the pieces start past both
            // sides and above the top.
            dialog.confetti
                .setPosition(-paddingX, binding.root.width + paddingX, resumeY, resumeY)
                .burst(400)
        }
    }
}
