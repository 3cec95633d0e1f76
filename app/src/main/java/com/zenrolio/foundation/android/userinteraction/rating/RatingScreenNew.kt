/*
 * Shows a rating screen as a bottom sheet: five star buttons, a face image and text that follow
 * the chosen score, and one action button. onCreate applies the config's orientation, night mode
 * and theme, then setupViews wires the clicks and slides the sheet up, and selectRating refreshes
 * stars, face, title and button from selectedRating. The button routes by storeRatingThreshold:
 * low scores grow the sheet to full size and open the feedback screen, while high scores open the
 * store link. Each multi-step animation is awaited in a lifecycleScope coroutine, so cancelling
 * the coroutine also cancels the animator it is waiting on.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.util.TypedValueCompat
import androidx.core.view.ViewCompat
import androidx.core.view.updateLayoutParams
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.lifecycleScope
import androidx.transition.AutoTransition
import androidx.transition.Fade
import androidx.transition.TransitionManager
import com.airbnb.lottie.LottieAnimationView
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.R
import com.zenrolio.foundation.android.userinteraction.InteractionEvents
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityRatingNewBinding
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider
import com.google.android.material.shape.CornerFamily
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import feedback.InteractionFeedback
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger
import springs.spring
import springs.withEndAction
import store.canOpenStore
import store.launchStore
import themes.resolveColor
import viewbinding.viewBinding
import kotlin.coroutines.resume
import kotlin.math.roundToInt

internal class RatingScreenNew : BaseActivity(R.layout.activity_rating_new) {

    /**
     * Binds to child 0 of the android.R.id.content frame, which is the root of the layout passed
     * to the BaseActivity constructor.
     */
    private val binding by viewBinding {
        ActivityRatingNewBinding.bind(ActivityCompat.requireViewById<ViewGroup>(it, android.R.id.content).getChildAt(0))
    }

    /**
     * Lazy so the theme attribute is resolved on first use, which comes after setTheme in onCreate
     * rather than at construction.
     */
    private val lowRatingColor by lazy { resolveColor(this, R.attr.ratingLowScoreColor) }
    private val highRatingColor by lazy { ContextCompat.getColor(this, R.color.rating_high_score) }

    /**
     * -1 means no star has been chosen yet; the button handler treats -1 as a plain close, and any
     * other value is 1 to 5.
     */
    private var selectedRating = -1

    /**
     * Keys 1 to 5 match star positions; getValue throws for any other key, so lookups must only
     * run after a star is chosen.
     */
    private val faceStates = mapOf(
        1 to FaceState(R.drawable.rating_face_1, R.string.rating_face_text_1),
        2 to FaceState(R.drawable.rating_face_2, R.string.rating_face_text_2),
        3 to FaceState(R.drawable.rating_face_3, R.string.rating_face_text_3),
        4 to FaceState(R.drawable.rating_face_4, R.string.rating_face_text_4),
        5 to FaceState(R.drawable.rating_face_5, R.string.rating_face_text_5)
    )

    /**
     * Throws IllegalStateException when the extra is missing, and the cast throws
     * ClassCastException if the Parcelable is some other type.
     */
    private val config: RatingConfig by lazy {
        check(intent.hasExtra(KEY_CONFIG)) { "Intent does not contain a value with the key: $KEY_CONFIG." }
        IntentCompat.getParcelableExtra(intent, KEY_CONFIG, Parcelable::class.java) as RatingConfig
    }
    private val viewModel by lazy { RatingViewModel(config.settings) }

    private val tapHandler = InteractionFeedback()
    /**
     * Holds the running fireworks coroutine so a second 5-star selection does not start a parallel
     * run while one is active.
     */
    private var fireworksJob: Job? = null

    /**
     * Back presses run the same slide-down dismissal as the close button instead of finishing at
     * once.
     */
    override fun onBackPressed() = dismissWithAnimation()

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // On API 23 only, a missing config is logged and the activity closes before config is
        // read; super.onCreate must still be called before finish, as the Activity contract
        // requires it.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M && !intent.hasExtra(KEY_CONFIG)) {
            Logger.logError("RD-1251", IllegalStateException("No rating config in intent"))
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        // The forced portrait orientation is skipped on API 26 only.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O && config.forcePortrait) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Night mode and theme are applied before super.onCreate so that views created afterwards
        // resolve attributes against them.
        delegate.localNightMode =
            if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        setTheme(config.theme)
        super.onCreate(savedInstanceState)
        tapHandler.setUp(config.isVibrationEnabled, config.isSoundEnabled)
        // A transparent window background leaves only the sheet's own shaped background visible.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setupViews()
    }

    private fun updateHeaderButton() {
        // Example with threshold 4: rating 4 or 5 shows the rate label, 1 to 3 shows the feedback
        // label, matching the routing in the click handler.
        val text = if (selectedRating >= config.storeRatingThreshold) R.string.rating_button_rate else R.string.rating_button_feedback
        binding.button.setText(text)
        binding.button.setBackgroundColor(resolveColor(this, R.attr.ratingButtonColor))
        binding.button.setTextColor(Color.WHITE)
    }

    private fun updateTitle() {
        binding.ratingDescription.setText(
            if (selectedRating < config.storeRatingThreshold) R.string.rating_title_feedback else R.string.rating_title_rate
        )
    }

    private fun updateFaceImage() {
        // With a preselected score, the face is always the fifth one whatever selectedRating
        // holds.
        if (!config.fiveStarsPreselected) {
            val faceRes = faceStates.getValue(selectedRating).faceRes
            binding.faceImage.setImageResource(faceRes)
        } else {
            binding.faceImage.setImageResource(R.drawable.rating_face_5)
        }
    }

    private fun updateFaceText() {
        // The preselected path writes a two-part title and message into messageText; faceText is
        // hidden in that case by selectRating.
        if (config.fiveStarsPreselected) {
            binding.messageText.text = TextUtils.concat(
                getText(R.string.rating_preselected_title),
                "\n",
                getString(R.string.rating_preselected_message)
            )
        } else {
            binding.faceText.setText(faceStates.getValue(selectedRating).faceTextRes)
        }
        // Ratings 1 and 2 fall through textColorForRating to the low colour; 3, 4 and 5 get the
        // high colour.
        val textColor = when (selectedRating) {
            1, 2 -> textColorForRating
            else -> highRatingColor
        }
        binding.faceText.setTextColor(textColor)
    }

    private fun dismissWithAnimation() {
        // Example: a 600 px sheet springs the root down by 600 px, which moves it fully below its
        // resting position before finish runs.
        val translationY = binding.background.height.toFloat()

        binding.root
            .spring(DynamicAnimation.TRANSLATION_Y)
            .withEndAction { finish() }
            .animateToFinalPosition(translationY)
    }

    private fun disableSubmit() {
        binding.button.isEnabled = false
    }

    /**
     * Views faded out together while the sheet grows in goToIssues.
     */
    private fun getAnimatedViews(): List<View> {
        return listOf<View>(
            *getStarViews().toTypedArray(),
            binding.faceImage,
            binding.faceText,
            binding.rateText,
            binding.ratingDescription
        )
    }

    private val textColorForRating: Int
        @ColorInt get() {
            // Below 3 means 1 or 2 once a star is selected.
            return if (selectedRating < 3) lowRatingColor else highRatingColor
        }

    private fun getStarViews(): List<ImageView> {
        return with(binding) {
            listOf(star1, star2, star3, star4, star5)
        }
    }

    /**
     * Grows the sheet from its own height to the root height, fading content, squaring corners and
     * widening it, then opens feedback only if the animation completes. The button is disabled
     * first so a second tap cannot start another run.
     */
    private fun goToIssues() = lifecycleScope.launch {
        viewModel.trackAction(RatingAction.FEEDBACK)

        val buttonAnimator = ValueAnimator.ofInt(
            binding.background.height,
            binding.root.height
        ).apply {
            interpolator = FastOutSlowInInterpolator()
            addCollapseListener(this)
            addExpandListener(this)
        }
        disableSubmit()
        buttonAnimator.start()
        // Resumes once the animator has ended, cancels the coroutine when the animator was cancelled
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { buttonAnimator.cancel() }

            buttonAnimator.addListener(object : AnimatorListenerAdapter() {
                // Starts true; Animator calls onAnimationCancel before onAnimationEnd, so a
                // cancelled run reaches onAnimationEnd with false.
                private var isFinished = true

                override fun onAnimationCancel(animation: Animator) {
                    isFinished = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Removed on end so this listener fires only once for this wait.
                    animation.removeListener(this)
                    // isActive guards against resuming a continuation that was already cancelled
                    // through invokeOnCancellation.
                    if (continuation.isActive) {
                        if (isFinished) {
                            continuation.resume(Unit)
                        } else {
                            continuation.cancel()
                        }
                    }
                }
            })
        }
        sendFeedbackAndFinish()
    }

    private fun addExpandListener(animator: ValueAnimator) {
        // Widths are captured when the listener is added, before the animator starts. Example:
        // sheet 360 px, root 412 px, delta 52, so at fraction 0.5 the width is 360 + 26 = 386 px.
        val initialButtonWidth = binding.background.width
        val deltaWidth = binding.root.width - initialButtonWidth
        animator.addUpdateListener { animation ->
            val layoutParams = binding.background.layoutParams as ConstraintLayout.LayoutParams
            // Drops any maximum-width cap so the animated width can reach the root width.
            layoutParams.matchConstraintMaxWidth = ConstraintLayout.LayoutParams.UNSET
            layoutParams.width = initialButtonWidth + (deltaWidth * animation.animatedFraction).roundToInt()
            binding.background.layoutParams = layoutParams
        }
    }

    private fun addCollapseListener(animator: ValueAnimator) {
        animator.addUpdateListener { animation ->
            val layoutParams = binding.background.layoutParams as ConstraintLayout.LayoutParams
            // Clears the top anchor so the sheet's height comes only from the animated value.
            layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
            layoutParams.height = animation.animatedValue as Int
            binding.background.layoutParams = layoutParams
            getAnimatedViews().forEach {
                it.alpha = 1 - animation.animatedFraction
            }
            (binding.background.background as? MaterialShapeDrawable)?.setInterpolation(1 - animation.animatedFraction)
        }
    }

    /**
     * Suspends until the Lottie animation ends, using the same cancel-flag pattern as goToIssues;
     * cancelling the coroutine cancels the Lottie animation.
     */
    @SuppressLint("Recycle")
    private suspend fun LottieAnimationView.awaitAnimationEnd() =
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { cancelAnimation() }

            addAnimatorListener(object : AnimatorListenerAdapter() {
                private var isFinished = true

                override fun onAnimationCancel(animation: Animator) {
                    isFinished = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)
                    if (continuation.isActive) {
                        if (isFinished) {
                            continuation.resume(Unit)
                        } else {
                            continuation.cancel()
                        }
                    }
                }
            })
        }

    private fun selectRating(ratingStar: View) {
        // The star's position in the list plus one gives the score, for example star3 gives 3.
        val rating = getStarViews().indexOf(ratingStar) + 1
        // Tapping the already selected star changes nothing, so transitions and fireworks are not
        // replayed.
        if (selectedRating == rating) return
        selectedRating = rating
        binding.rateText.visibility = View.GONE
        binding.faceText.visibility = View.VISIBLE
        // before clone: applyTo sets each view's visibility as cloned
        if (config.fiveStarsPreselected) {
            binding.faceText.visibility = View.GONE
            binding.messageText.visibility = View.VISIBLE
        }

        // The set is cloned from the root after the visibility changes above, so applyTo keeps
        // them while switching the intro and result groups.
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)
        constraintSet.setVisibility(R.id.intro_group, View.INVISIBLE)
        constraintSet.setVisibility(R.id.result_group, View.VISIBLE)
        updateStars()
        updateFaceImage()
        updateFaceText()
        updateTitle()
        updateHeaderButton()
        constraintSet.applyTo(binding.root)
        val transition = AutoTransition()
        TransitionManager.beginDelayedTransition(binding.root, transition)
    }

    /**
     * Example with rating 3: stars 1 to 3 are filled, star 4 gets the plain empty image and star 5
     * its own empty image (takeLast of 5 - 3 = 2).
     */
    private fun updateStars() {
        getStarViews()
            .take(selectedRating)
            .forEach { star ->
                star.post {
                    val starImageRes =
                        if (selectedRating > 2) R.drawable.rating_star_filled else R.drawable.rating_star_filled_low
                    star.setImageResource(starImageRes)
                }
            }
        getStarViews()
            .takeLast(getStarViews().size - selectedRating)
            .forEach {
                val res =
                    if (it == binding.star5) R.drawable.rating_star_5_empty else R.drawable.rating_star_empty
                it.setImageResource(res)
            }

        // Fireworks are only played for a tapped 5, not for the preselected one.
        if (selectedRating == 5 && !config.fiveStarsPreselected) {
            startFireworksIfNeeded()
        }
    }

    private fun sendFeedback() {
        val ratingConfig = config
        // The configured tags are copied and the score is appended as text, for example tags [a]
        // with rating 2 become [a, "2"].
        val emailParams = ratingConfig.feedbackTags.toMutableList()
        emailParams.add(selectedRating.toString())
        // The application object must implement FeedbackConfigProvider, otherwise this cast throws
        // ClassCastException.
        val feedbackConfig = (application as FeedbackConfigProvider).feedbackConfig.copy(
            isDarkTheme = ratingConfig.isDarkTheme,
            tags = emailParams,
            rating = selectedRating,
            feedbackData = ratingConfig.feedbackData,
            isVibrationEnabled = ratingConfig.isVibrationEnabled,
            isSoundEnabled = ratingConfig.isSoundEnabled,
            feedbackOptions = ratingConfig.feedbackOptions
        )
        FeedbackActivity.start(this, feedbackConfig)
    }

    /**
     * Waits 200 ms after tracking, and sends the store redirect event only when the link can be
     * opened; the completion event, RESULT_OK and finish happen either way.
     */
    private fun openStore(context: Context) = lifecycleScope.launch {
        viewModel.trackAction(RatingAction.RATE_APP)
        delay(200)
        if (canOpenStore(context, config.storeLink)) {
            InteractionEvents.send(RatingAnalytics.storeRedirectEvent(selectedRating))
            launchStore(context, config.storeLink)
        }
        InteractionEvents.send(RatingCompletedEvent)
        setResult(RESULT_OK)
        finish()
    }

    /*
    ###########################
    ->>>>>>>>>>->>>> FIREWORKS
    ###########################
     */
    private fun startFireworksIfNeeded() {
        // Also true when fireworksJob is null or has completed, so a new run starts in those
        // cases.
        if (fireworksJob?.isActive != true) {
            fireworksJob = playFireworksAnimation()
        }
    }

    /**
     * Runs four steps in sequence: grow star5 and the fireworks view to 1.5x while shifting them,
     * squash the star's width to 0, restore it to 1.5 while the Lottie animation plays to its end,
     * then return the star to scale 1 and no offset.
     */
    private fun playFireworksAnimation() = lifecycleScope.launch {
        val animationSize = ValueAnimator.ofInt(0, 1).apply {
            interpolator = FastOutSlowInInterpolator()
            duration = 180
        }
        // Six percent of the star size is treated as a dp value and converted to pixels. Example:
        // a 48 px star gives 2.88, which is about 8.6 px at density 3; Y is negative, so the shift
        // is up and to the right.
        val translationX = binding.star5.width * 0.06f
        val translationXPx = TypedValueCompat.dpToPx(translationX, Resources.getSystem().displayMetrics)
        val translationY = -binding.star5.height * 0.06f
        val translationYPx = TypedValueCompat.dpToPx(translationY, Resources.getSystem().displayMetrics)
        animationSize.addUpdateListener { animation ->
            binding.star5.run {
                // Scale goes from 1.0 at fraction 0 to 1.5 at fraction 1.
                scaleX = animation.animatedFraction * 0.5f + 1f
                scaleY = animation.animatedFraction * 0.5f + 1f
                this.translationX = animation.animatedFraction * translationXPx
                this.translationY = animation.animatedFraction * translationYPx
            }
            binding.fireworks.run {
                scaleX = animation.animatedFraction * 0.5f + 1f
                scaleY = animation.animatedFraction * 0.5f + 1f
                this.translationX = translationXPx * animation.animatedFraction
                this.translationY = translationYPx * animation.animatedFraction
            }
        }
        animationSize.start()
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { animationSize.cancel() }

            animationSize.addListener(object : AnimatorListenerAdapter() {
                private var isFinished = true

                override fun onAnimationCancel(animation: Animator) {
                    isFinished = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)
                    if (continuation.isActive) {
                        if (isFinished) {
                            continuation.resume(Unit)
                        } else {
                            continuation.cancel()
                        }
                    }
                }
            })
        }

        val hideStar = ObjectAnimator.ofFloat(binding.star5, View.SCALE_X, 0F)
            .apply {
                interpolator = FastOutSlowInInterpolator()
                duration = 80
            }
        hideStar.start()
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.invokeOnCancellation { hideStar.cancel() }

            hideStar.addListener(object : AnimatorListenerAdapter() {
                private var isFinished = true

                override fun onAnimationCancel(animation: Animator) {
                    isFinished = false
                }

                override fun onAnimationEnd(animation: Animator) {
                    animation.removeListener(this)
                    if (continuation.isActive) {
                        if (isFinished) {
                            continuation.resume(Unit)
                        } else {
                            continuation.cancel()
                        }
                    }
                }
            })
        }

        // Not awaited: the star grows back while the fireworks animation plays, and both finish
        // before the reset step.
        ObjectAnimator.ofFloat(binding.star5, View.SCALE_X, 1.5F)
            .apply {
                interpolator = FastOutSlowInInterpolator()
                duration = 80
            }.start()

        binding.fireworks.playAnimation()
        binding.fireworks.awaitAnimationEnd()
        val resetStar = binding.star5.animate()
            .setInterpolator(FastOutSlowInInterpolator())
            .setDuration(180)
            .scaleY(1f)
            .scaleX(1f)
            .translationY(0F)
            .translationX(0F)
        // Resumes through the end action of the property animation; cancelling the coroutine
        // cancels the reset animation.
        suspendCancellableCoroutine<Unit> { cont ->
            cont.invokeOnCancellation { resetStar.cancel() }
            resetStar.withEndAction { cont.resume(Unit) }
        }
    }

    private fun setupViews() {
        binding.closeButton.setOnClickListener {
            dismissWithAnimation()
        }
        // With a preselected score the stars get no click listeners, so the score cannot be
        // changed.
        if (!config.fiveStarsPreselected) {
            getStarViews().forEach { star ->
                star.setOnClickListener {
                    tapHandler.play()
                    selectRating(it)
                }
            }
        }
        // A shape drawable with 16 dp rounded top corners is used so that setInterpolation can
        // later square them.
        binding.background.background =
            MaterialShapeDrawable(
                ShapeAppearanceModel.builder()
                    .setTopLeftCorner(
                        CornerFamily.ROUNDED,
                        TypedValueCompat.dpToPx(16F, Resources.getSystem().displayMetrics)
                    )
                    .setTopRightCorner(
                        CornerFamily.ROUNDED,
                        TypedValueCompat.dpToPx(16F, Resources.getSystem().displayMetrics)
                    )
                    .build()
            ).apply {
                fillColor = ColorStateList.valueOf(resolveColor(this@RatingScreenNew, R.attr.ratingBackgroundColor))
            }

        // The fireworks view is sized relative to the fifth star, so it has to wait for its layout
        val targetView = binding.star5
        // The fireworks view is sized to 2.5 times star5, for example a 48 px star gives 120 px;
        // without a finished layout this waits for the star's next layout change.
        if (ViewCompat.isLaidOut(targetView) && !targetView.isLayoutRequested) {
            binding.fireworks.updateLayoutParams<ViewGroup.LayoutParams> {
                height = (targetView.height * 2.5f).toInt()
                width = (targetView.width * 2.5f).toInt()
            }
        } else {
            val layoutChangeListener =
                object : View.OnLayoutChangeListener {

                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int
                    ) {
                        // Removed first so the size is applied only once.
                        view.removeOnLayoutChangeListener(this)
                        binding.fireworks.updateLayoutParams<ViewGroup.LayoutParams> {
                            height = (view.height * 2.5f).toInt()
                            width = (view.width * 2.5f).toInt()
                        }
                    }
                }
            targetView.addOnLayoutChangeListener(layoutChangeListener)
        }
        // No selection closes the screen, a score below the threshold goes to feedback, and any
        // other score goes to the store.
        binding.button.setOnClickListener {
            tapHandler.play()
            when {
                selectedRating == -1 -> finish()
                selectedRating < config.storeRatingThreshold -> goToIssues()
                else -> openStore(this)
            }
        }
        // Slides the sheet in from below once the root has been laid out
        val view = binding.root
        view.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // Removed first so the entry animation runs only once, on the first layout
                    // pass.
                    view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val buttonHeight = binding.background.height.toFloat()
                    // The root is offset by the sheet's measured height and then sprung back to 0,
                    // so it enters from below.
                    view.translationY = buttonHeight
                    val updateListener = TranslationUpdateListener(buttonHeight)
                    val animation = view.spring(DynamicAnimation.TRANSLATION_Y)
                    // Any spring already running on this property is cancelled before the update
                    // listener is added and the new target is set.
                    animation.cancel()
                    animation.addUpdateListener(updateListener).animateToFinalPosition(0F)
                }
            }
        )
        if (config.fiveStarsPreselected) {
            // Posted so the selection runs after the views queued for layout are handled; the
            // click handler is then not needed.
            binding.star5.post { selectRating(binding.star5) }
            binding.ratingDescription.visibility = View.INVISIBLE
        }
    }

    /**
     * Follows the entry spring: reveals the content once and rounds the corners as the sheet
     * rises.
     */
    private inner class TranslationUpdateListener(
        private val startHeight: Float,
    ) : DynamicAnimation.OnAnimationUpdateListener {

        private var hasPosted = false

        override fun onAnimationUpdate(animation: DynamicAnimation<*>?, value: Float, velocity: Float) {
            // Fires once the sheet has covered 10 percent of its travel, for example at 540 px or
            // less when it starts at 600 px; hasPosted keeps it to one call.
            if (value <= startHeight * 0.9f && !hasPosted) {
                hasPosted = true
                binding.root.post {
                    runFinalLayout()
                }
            }
            (binding.background.background as? MaterialShapeDrawable)?.setInterpolation(1 - value / startHeight)
        }

        /**
         * Shows content_group; it fades in only without a preselected score and appears at once
         * otherwise.
         */
        private fun runFinalLayout() {
            val constraintSet = ConstraintSet()
            constraintSet.clone(binding.root)
            constraintSet.setVisibility(R.id.content_group, View.VISIBLE)
            if (!config.fiveStarsPreselected) {
                val contentTransition = Fade()
                TransitionManager.beginDelayedTransition(binding.root, contentTransition)
            }
            constraintSet.applyTo(binding.root)
        }
    }

    private fun sendFeedbackAndFinish() {
        sendFeedback()
        // Zero animations mean no window transition plays for this switch to the feedback screen.
        overridePendingTransition(0, 0)
        finish()
    }

    private data class FaceState(
        @field:DrawableRes val faceRes: Int,
        @field:StringRes val faceTextRes: Int
    )

    internal companion object {

        /**
         * Intent extra key read by the config property.
         */
        const val KEY_CONFIG = "KEY_CONFIG"
    }
}
