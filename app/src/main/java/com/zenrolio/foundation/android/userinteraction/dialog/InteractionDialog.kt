/*
 * Shows a configurable prompt as either a centered dialog or a bottom sheet, driven by a config
 * read from the launching intent. onCreate applies orientation, night mode, theme and edge-to-edge
 * bars before super.onCreate, then bindViews fills the views and applyLayout positions the
 * container and schedules a one-shot entry spring, optionally ending in a confetti burst. Outside
 * taps, the dismiss button, both result buttons and back all go through animateDismiss, which
 * springs the content out and then calls finish. finish returns the stored ButtonResult as the
 * activity result and sends a dismissed event.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.SystemBarStyle
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.util.TypedValueCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.dynamicanimation.animation.DynamicAnimation
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.InteractionEvents
import com.zenrolio.foundation.android.userinteraction.R
import kotlin.math.roundToInt
import nl.dionsegijn.konfetti.KonfettiView
import nl.dionsegijn.konfetti.models.Shape
import nl.dionsegijn.konfetti.models.Size
import screen.getScreenSize
import springs.spring
import springs.withEndAction
import tracking.InteractionDialogTracker
import ui.doOnApplyWindowInsets
import utils.intentArg

class InteractionDialog : BaseActivity(R.layout.interaction_dialog) {

    /**
     * requireViewById throws if the id is absent, so these views must only be read once the layout
     * is in place; the first reads happen in bindViews, after super.onCreate.
     */
    private val konfettiView: KonfettiView by lazy {
        ActivityCompat.requireViewById<KonfettiView>(this, R.id.interaction_konfetti)
    }
    private val dismissView: View by lazy {
        ActivityCompat.requireViewById<View>(this, R.id.interaction_dismiss)
    }
    private val iconView: ImageView by lazy {
        ActivityCompat.requireViewById<ImageView>(this, R.id.interaction_icon)
    }
    private val titleView: TextView by lazy {
        ActivityCompat.requireViewById<TextView>(this, R.id.interaction_title)
    }
    private val messageView: TextView by lazy {
        ActivityCompat.requireViewById<TextView>(this, R.id.interaction_message)
    }
    private val primaryButton: RedistButton by lazy {
        ActivityCompat.requireViewById<RedistButton>(this, R.id.interaction_primary_button)
    }
    private val secondaryButton: RedistButton by lazy {
        ActivityCompat.requireViewById<RedistButton>(this, R.id.interaction_secondary_button)
    }
    private val containerView: View by lazy {
        ActivityCompat.requireViewById<View>(this, R.id.interaction_container)
    }

    /**
     * Read in onCreate before super.onCreate, so the launching intent must already carry this
     * extra.
     */
    private val config by intentArg<InteractionDialogConfig>(
        "com.zenrolio.foundation.android.userinteraction.EXTRA_CONFIG"
    )

    /**
     * Configured in onCreate; onInteraction is reported only for the dismiss and result buttons,
     * not for outside taps or back.
     */
    private val tracker = InteractionDialogTracker()

    /**
     * Stays NONE unless a result button is pressed; finish reads it, so the other exits return
     * NONE.
     */
    private var result = ButtonResult.NONE

    /**
     * Built on first use, which is either the confetti burst or animateDismiss calling stop;
     * particles fly in any direction from 0 to 359 degrees, live 1500 ms and fade out.
     */
    private val confettiConfig by lazy {
        konfettiView.build().addColors(
            0xF05D72,
            0xFFE560,
            0xD1F7FF,
            0x5BB5CF,
        ).addShapes(
            Shape.Square,
            Shape.Circle,
            Shape.DrawableShape(checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_1))),
            Shape.DrawableShape(checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_2))),
            Shape.DrawableShape(checkNotNull(ContextCompat.getDrawable(this, R.drawable.confetti_3))),
        ).addSizes(
            Size(12, 6f),
            Size(10, 5f),
            Size(8, 4f),
        ).setDirection(0.0, 359.0).setTimeToLive(1500L).setFadeOutEnabled(true).setSpeed(2f, 5f)
    }

    /**
     * One style is passed for both the status and navigation bars, so both follow the dark or
     * light choice with a transparent scrim.
     */
    private fun applySystemBarStyle() {
        val background = if (config.isDarkTheme) {
            SystemBarStyle.dark(Color.TRANSPARENT)
        } else {
            SystemBarStyle.light(Color.TRANSPARENT, Color.BLACK)
        }
        enableEdgeToEdge(background, background)
    }

    private fun bindViews() {
        // Runs first so the container's layout params and the entry animation listener are set
        // before the content is filled.
        applyLayout()

        // Outside taps close the dialog only when cancelable and are not reported to the tracker.
        if (config.isCancelable) {
            this@InteractionDialog.findViewById<View>(R.id.interaction_touch_outside)!!
                .setOnClickListener(::onCloseClick)
        }

        dismissView.isVisible = config.showDismissButton
        // The click listener is attached only when the button is shown.
        if (dismissView.isVisible) {
            dismissView.setOnClickListener(::onDismissClick)
        }

        iconView.isVisible = config.icon != null
        config.icon?.let {
            iconView.setImageResource(it.resId)
        }

        titleView.setText(config.title)

        messageView.isVisible = config.message != null
        messageView.setText(config.message)

        primaryButton.isVisible = config.primaryButton != null
        config.primaryButton?.let {
            primaryButton.text = getString(it.textResId)
        }

        secondaryButton.isVisible = config.secondaryButton != null
        config.secondaryButton?.let {
            secondaryButton.text = getString(it.textResId)
        }

        // One listener serves both buttons; onResultButtonClick tells them apart by comparing the
        // clicked view.
        val listener = View.OnClickListener(::onResultButtonClick)
        primaryButton.setOnClickListener(listener)
        secondaryButton.setOnClickListener(listener)
    }

    private fun onCloseClick(view: View) {
        animateDismiss()
    }

    private fun onDismissClick(view: View) {
        tracker.onInteraction()
        animateDismiss()
    }

    /**
     * Stores the result before animating out so finish can return it, and sends the click event
     * right away rather than after the animation.
     */
    private fun onResultButtonClick(view: View) {
        tracker.onInteraction()
        result = when (view) {
            primaryButton -> ButtonResult.PRIMARY
            secondaryButton -> ButtonResult.SECONDARY
            else -> ButtonResult.NONE
        }
        InteractionEvents.send(
            DialogButtonClickEvent(result)
        )
        animateDismiss()
    }

    private fun applyLayout() {
        if (config.displayMode == DisplayMode.SHEET) {
            // Keeps the sheet content above the navigation bar
            containerView.doOnApplyWindowInsets { view, insets, initialPadding ->
                val bottom = initialPadding.bottom + insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                // The new bottom is the starting padding plus the navigation bar inset, e.g. 16 +
                // 48 = 64 px; the other sides keep their current values.
                view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, bottom)
            }
        }

        val backgroundResId = when (config.displayMode) {
            DisplayMode.DIALOG -> R.drawable.interaction_dialog_background
            DisplayMode.SHEET -> R.drawable.interaction_sheet_background
        }
        containerView.background = checkNotNull(ContextCompat.getDrawable(this, backgroundResId))
        // Assumes the container sits in a FrameLayout; the edited params take effect only when
        // reassigned below.
        val layoutParams = containerView.layoutParams as FrameLayout.LayoutParams
        layoutParams.gravity = when (config.displayMode) {
            DisplayMode.DIALOG -> Gravity.CENTER
            DisplayMode.SHEET -> Gravity.BOTTOM
        }

        // On wide screens the container gets a fixed width and horizontal centering is added to
        // its gravity, e.g. SHEET becomes BOTTOM or CENTER_HORIZONTAL; narrow screens give DIALOG
        // 24 dp side margins and let SHEET span the full width.
        if (getScreenSize(this).width > 600) {
            layoutParams.width = resources.getDimensionPixelSize(R.dimen.interaction_dialog_width)
            layoutParams.gravity = layoutParams.gravity or Gravity.CENTER_HORIZONTAL
        } else {
            val margin = when (config.displayMode) {
                DisplayMode.DIALOG -> TypedValueCompat.dpToPx(24f, Resources.getSystem().displayMetrics).roundToInt()
                DisplayMode.SHEET -> 0
            }
            layoutParams.setMarginEnd(margin)
            layoutParams.setMarginStart(margin)
        }

        containerView.layoutParams = layoutParams

        val content = (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup)
            .getChildAt(0)
        // Waits for the first layout so the container height is known; the listener removes itself
        // so the entry animation runs only once.
        content.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    content.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val appearingAnimation = when (config.displayMode) {
                        DisplayMode.DIALOG -> {
                            // Starts fully transparent, then springs to opaque.
                            content.alpha = 0f
                            val animation = content.spring(DynamicAnimation.ALPHA)
                            animation.spring.setFinalPosition(1f)
                            animation
                        }

                        DisplayMode.SHEET -> {
                            // Starts pushed down by the container's full height, e.g. a 400 px
                            // sheet begins at translationY 400 and springs to 0.
                            content.translationY = containerView.height.toFloat()
                            val animation = content.spring(DynamicAnimation.TRANSLATION_Y)
                            animation.spring.setFinalPosition(0f)
                            animation
                        }
                    }
                    // Stops any run already in progress on this animation before the end action is
                    // attached and it is started.
                    appearingAnimation.cancel()
                    appearingAnimation
                        .withEndAction {
                            if (config.showConfetti) {
                                val contentView = (ActivityCompat.requireViewById<View>(
                                    this@InteractionDialog,
                                    android.R.id.content
                                ) as ViewGroup).getChildAt(0)
                                confettiConfig.setPosition(-50f, contentView.width + 50f, -150f, -150f).burst(
                                    400
                                )
                            }
                        }
                        .start()
                }
            }
        )
    }

    /**
     * Halts the confetti emitter, then plays the reverse of the entry: DIALOG fades to
     * transparent, SHEET slides down by the container height; finish runs only when the spring
     * ends.
     */
    private fun animateDismiss() {
        confettiConfig.stop()

        val disappearingAnimation = when (config.displayMode) {
            DisplayMode.DIALOG -> {
                val content = (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup)
                    .getChildAt(0)
                val animation = content.spring(DynamicAnimation.ALPHA)
                animation.spring.setFinalPosition(0f)
                animation
            }

            DisplayMode.SHEET -> {
                // The height is read at dismiss time, so it matches the current layout.
                val height = containerView.height.toFloat()
                val content = (ActivityCompat.requireViewById<View>(this, android.R.id.content) as ViewGroup)
                    .getChildAt(0)
                val animation = content.spring(DynamicAnimation.TRANSLATION_Y)
                animation.spring.setFinalPosition(height)
                animation
            }
        }
        disappearingAnimation
            .withEndAction {
                finish()
            }
            .start()
    }

    /**
     * Sets RESULT_OK with the stored result on every close, even when it is NONE, and sends the
     * dismissed event before the activity finishes.
     */
    override fun finish() {
        val data = Intent().apply {
            putExtra(
                "com.zenrolio.foundation.android.userinteraction.BOTTOM_SHEET_RESULT",
                result
            )
        }
        setResult(RESULT_OK, data)

        InteractionEvents.send(DialogDismissedEvent)

        super.finish()
    }

    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        animateDismiss()
    }

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // Android 8.0 rejects a fixed orientation for translucent activities, so the portrait lock
        // is skipped on that level only.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }

        // Night mode, theme and bar style are set before super.onCreate so the window and the
        // inflated views pick them up.
        delegate
            .setLocalNightMode(
                if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
            )

        setTheme(config.themeResId)
        applySystemBarStyle()
        super.onCreate(savedInstanceState)

        // Sends the shown event only on a fresh start, not when the activity is recreated from
        // saved state.
        if (savedInstanceState == null) {
            InteractionEvents.send(DialogShownEvent)
        }

        // A transparent window lets the screen behind show around the container.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        tracker.configure(
            config.trackingName,
            config.trackingParams
        )

        bindViews()
    }

    /**
     * DIALOG is centered and fades in and out; SHEET sits at the bottom, slides in and out and is
     * padded above the navigation bar.
     */
    enum class DisplayMode {
        DIALOG,
        SHEET,
    }

    /**
     * The result of a [InteractionDialog], describing which button was pressed by the user.
     */
    enum class ButtonResult {
        /**
         * Also returned when the dialog is closed by an outside tap, the dismiss button or back.
         */
        NONE,
        PRIMARY,
        SECONDARY,
    }

    companion object
}
