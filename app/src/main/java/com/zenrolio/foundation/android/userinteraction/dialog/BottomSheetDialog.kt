/*
 * Shows a bottom sheet as an activity whose config comes from an intent extra. Night mode and
 * theme are applied before super.onCreate. The views are then filled from the config, and a
 * LayoutListener slides the sheet in once the first layout is done. SlideInAction may then burst
 * confetti. Back, overlay, toolbar navigation and both option buttons all end in animateOut, which
 * springs the sheet down and then calls finish. finish returns the selected Choice as the result
 * and sends BottomSheetClosed.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import com.zenrolio.foundation.android.userinteraction.InteractionEvents
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityBottomSheetBinding
import feedback.InteractionFeedback
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import springs.spring
import springs.withEndAction
import viewbinding.viewBinding

internal class BottomSheetDialog : com.zenrolio.foundation.android.BaseActivity(R.layout.activity_bottom_sheet) {

    /**
     * Value returned under BOTTOM_SHEET_RESULT; it stays NONE unless an option button was clicked.
     */
    enum class Choice {
        NONE,
        PRIMARY,
        SECONDARY
    }

    /**
     * ActivityViewFinder(-1, this) makes the binding wrap the first child of this activity's
     * content frame rather than a view looked up by id.
     */
    private val binding: ActivityBottomSheetBinding by viewBinding(BindingFactory(ActivityViewFinder(-1, this)))

    /**
     * Read on first access, which happens in onCreate before super.onCreate; it throws if the
     * launching intent lacks EXTRA_CONFIG.
     */
    internal val config by lazy(ConfigExtraReader(this, EXTRA_CONFIG))

    private val feedback = InteractionFeedback()

    private var selection = Choice.NONE

    /**
     * Built on first use, either by SlideInAction or by confetti.stop() in animateOut, so closing
     * before the slide-in ends still builds it.
     */
    internal val confetti by lazy {
        binding.confettiView.build()
            .addColors(0xF05D72, 0xFFE560, 0xD1F7FF, 0x5BB5CF)
            .addShapes(
                *arrayOf(
                    Shape.Square,
                    Shape.Circle,
                    Shape.DrawableShape(
                        checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_1))
                    ),
                    Shape.DrawableShape(
                        checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_2))
                    ),
                    Shape.DrawableShape(
                        checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_3))
                    )
                )
            ).addSizes(
                Size(12, 6f),
                Size(10, 5f),
                Size(8, 4f)
            )
            .setDirection(0.0, 359.0)
            .setTimeToLive(1500)
            .setFadeOutEnabled(true)
            .setSpeed(2f, 5f)
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 26 exactly, no orientation is requested; every other level locks to sensor
        // portrait.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // These run before super.onCreate so that views created afterwards use the configured
        // night mode and theme.
        delegate.localNightMode = if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        setTheme(config.theme)
        super.onCreate(savedInstanceState)
        // The shown event is sent only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            InteractionEvents.send(BottomSheetShown)
        }

        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        feedback.setUp(config.isVibrationEnabled, config.isSoundEnabled)
        setUpViews()
    }

    /**
     * Every exit path reaches here, so the result is always RESULT_OK with the current selection,
     * and BottomSheetClosed is sent on each call.
     */
    override fun finish() {
        val result = Intent().putExtra(BOTTOM_SHEET_RESULT, selection)
        setResult(RESULT_OK, result)
        InteractionEvents.send(BottomSheetClosed)
        super.finish()
    }

    /**
     * Back does not finish at once; finish runs when the slide-out spring ends.
     */
    override fun onBackPressed() {
        animateOut()
    }

    private fun setUpViews() = with(binding) {
        // Without this flag the overlay has no click listener, so taps outside do nothing.
        if (config.cancelableOnTouchOutside) {
            touchOutside.setOnClickListener(this@BottomSheetDialog::onOverlayClicked)
        }
        mlToolbar.setNavigationOnClickListener(this@BottomSheetDialog::onNavigationClicked)
        // Optional parts are hidden when their config value is null, and filled only when present.
        image.isVisible = config.image != null
        config.image?.let {
            image.setImageResource(it.resId)
        }
        titleTextView.text = config.title
        message.isVisible = config.message != null
        message.text = config.message
        primaryButton.isVisible = config.primaryButton != null
        config.primaryButton?.let {
            primaryButton.text = getString(it.textResId)
        }
        secondaryButton.isVisible = config.secondaryButton != null
        config.secondaryButton?.let {
            secondaryButton.text = getString(it.textResId)
        }

        // Both buttons share one listener; onOptionClicked tells them apart by comparing the
        // clicked view with the bound buttons.
        val buttonClickListener = View.OnClickListener(this@BottomSheetDialog::onOptionClicked)
        primaryButton.setOnClickListener(buttonClickListener)
        secondaryButton.setOnClickListener(buttonClickListener)

        // The slide-in waits for the first layout, since contentLayout has no height before that.
        root.viewTreeObserver.addOnGlobalLayoutListener(LayoutListener(root, this@BottomSheetDialog, binding))
    }

    /**
     * Moves the root down by the content height; for example, a 600 px content layout sends the
     * root to translationY 600. finish is called only when the spring ends.
     */
    private fun animateOut() {
        confetti.stop()
        val startY = binding.contentLayout.height.toFloat()

        binding.root
            .spring(DynamicAnimation.TRANSLATION_Y)
            .withEndAction { finish() }
            .animateToFinalPosition(startY)
    }

    private fun onOptionClicked(view: View) {
        feedback.play()
        val selection = when (view) {
            binding.primaryButton -> Choice.PRIMARY
            binding.secondaryButton -> Choice.SECONDARY
            else -> Choice.NONE
        }
        // The field is set before animateOut so that finish puts this choice in the result.
        this.selection = selection
        InteractionEvents.send(BottomSheetOptionSelected(selection))
        animateOut()
    }

    /**
     * Closing by overlay plays no feedback and leaves the selection as it was.
     */
    private fun onOverlayClicked(view: View) {
        animateOut()
    }

    /**
     * Closes with feedback but leaves the selection as NONE.
     */
    private fun onNavigationClicked(view: View) {
        feedback.play()
        animateOut()
    }

    companion object {
        private const val EXTRA_CONFIG = "com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG"
        private const val BOTTOM_SHEET_RESULT = "com.zenrolio.foundation.android.userinteraction.BOTTOM_SHEET_RESULT"
    }
}
