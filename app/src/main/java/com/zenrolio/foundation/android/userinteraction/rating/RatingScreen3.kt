/*
 * Shows a five-star rating prompt, either as a card or as a bottom sheet depending on whether
 * feedback is available in the RatingConfig read from the launching intent. Tapping a star sets
 * the current rating and refreshes the stars, image and texts. Submit then routes by
 * storeRatingThreshold. A low rating grows the card to fill the content view, fades its parts out
 * and hands off to the feedback activity. A high rating opens the store after a short delay and
 * finishes. Every lazy view and the config are first read in onCreate, after setContentView, and
 * the intro animation job is cancelled as soon as a result is shown.
 */
package com.zenrolio.foundation.android.userinteraction.rating

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.ActivityInfo
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Parcelable
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.IntentCompat
import androidx.core.graphics.TypefaceCompat
import androidx.core.util.TypedValueCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zenrolio.androidx.lifecycle.doOnStart
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.components.RedistButton
import com.zenrolio.foundation.android.userinteraction.InteractionEvents
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackActivity
import com.zenrolio.foundation.android.userinteraction.feedback.FeedbackConfigProvider
import com.google.android.material.appbar.MaterialToolbar
import com.google.android.material.shape.MaterialShapeDrawable
import com.google.android.material.shape.ShapeAppearanceModel
import feedback.InteractionFeedback
import kotlinx.coroutines.Job
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import session.SessionGuard
import springs.spring
import springs.withEndAction
import store.canOpenStore
import store.launchStore
import themes.resolveColor
import themes.resolveColorStateList
import java.util.concurrent.CancellationException
import kotlin.coroutines.resume
import kotlin.math.roundToInt

class RatingScreen3 : BaseActivity() {

    /**
     * Looked up in the order star1 to star5, so a star's index plus one is its rating value;
     * updateStars, the click handlers and the intro all rely on this order.
     */
    private val starViews: List<StarView> by lazy {
        val decorView = window.decorView
        intArrayOf(
            R.id.star1,
            R.id.star2,
            R.id.star3,
            R.id.star4,
            R.id.star5
        )
            .map { ViewCompat.requireViewById<StarView>(decorView, it) }
    }

    /**
     * The same view as the last entry of starViews; it is used only for the extra highlight on a
     * five-star pick.
     */
    private val completionStar: StarView by lazy {
        ActivityCompat.requireViewById<StarView>(this, R.id.star5)
    }

    /**
     * Resolved on first use, which comes only after onCreate has set the local night mode and the
     * theme.
     */
    private val darkColor by lazy {
        ContextCompat.getColor(this@RatingScreen3, R.color.rating_screen_dark)
    }

    private val lightColor by lazy {
        ContextCompat.getColor(this@RatingScreen3, R.color.rating_screen_light)
    }

    /**
     * Each view is found once, on first access, with requireViewById, which throws if the id is
     * absent; none of these may be touched before setContentView.
     */
    private val iconView: ImageView by lazy { ActivityCompat.requireViewById<ImageView>(this, R.id.imageView) }
    private val footerView: View by lazy { ActivityCompat.requireViewById<View>(this, R.id.footer) }
    private val headerView: View by lazy { ActivityCompat.requireViewById<View>(this, R.id.header) }
    private val submitButton: RedistButton by lazy { ActivityCompat.requireViewById<RedistButton>(this, R.id.submitButton) }
    private val bannerView: View by lazy { ActivityCompat.requireViewById<View>(this, R.id.banner) }
    private val rootView: View by lazy { ActivityCompat.requireViewById<View>(this, R.id.rootView) }
    private val ratingLabel: TextView by lazy { ActivityCompat.requireViewById<TextView>(this, R.id.ratingLabel) }
    private val titleView: TextView by lazy { ActivityCompat.requireViewById<TextView>(this, R.id.ratingTitle) }
    private val subtitleView: TextView by lazy { ActivityCompat.requireViewById<TextView>(this, R.id.ratingMessage) }
    private val cardView: View by lazy { ActivityCompat.requireViewById<View>(this, R.id.card) }

    // Views that fade out while the card expands to the feedback screen
    private val fadingViews: List<View>
        get() = listOf(*starViews.toTypedArray(), iconView, footerView, bannerView, submitButton, cardView)

    /**
     * Throws on first access when the intent lacks KEY_CONFIG, and the cast fails if the
     * parcelable is not a RatingConfig. onCreate reads it before super.onCreate, so a bad intent
     * fails at start.
     */
    private val config by lazy {
        with(intent) {
            if (!hasExtra("KEY_CONFIG")) {
                throw IllegalStateException("Intent does not contain a value with the key: KEY_CONFIG.")
            }
            IntentCompat.getParcelableExtra(this, "KEY_CONFIG", Parcelable::class.java) as RatingConfig
        }
    }

    /**
     * Built on first use from config.settings; it tracks actions, saves the rating and supplies
     * promptCount and clickPosition.
     */
    private val viewModel by lazy {
        RatingViewModel(config.settings)
    }

    /**
     * Configured in onCreate with the vibration and sound flags; play() runs on every star, submit
     * and toolbar tap.
     */
    private val feedbackHelper = InteractionFeedback()

    /**
     * Holds the intro coroutine so that showResultState can cancel it.
     */
    private var animationJob: Job? = null

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        // The portrait lock is requested on every API level except O.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // Night mode and theme are applied before super.onCreate, so the inflated layout and the
        // attributes resolved later use them.
        delegate.setLocalNightMode(if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO)
        setTheme(config.theme)
        super.onCreate(savedInstanceState)
        // This layout choice also decides the exit animation, the corner shape and the slide-in
        // set up in setupViews.
        setContentView(if (config.isFeedbackAvailable) R.layout.activity_rating_bottom_sheet else R.layout.activity_rating_card)
        feedbackHelper.setUp(config.isVibrationEnabled, config.isSoundEnabled)
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        if (config.isFeedbackAvailable && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Applies only to the bottom sheet on O and above; the navigation bar takes the
            // sheet's surface color.
            window.navigationBarColor = resolveColor(this, R.attr.colorSurfaceElevation1)
            // dark buttons on the light bar of the day theme, light ones at night
            val isNightModeOn = resources.getBoolean(R.bool.is_night_mode_on)
            WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightNavigationBars = !isNightModeOn
        }
        setupViews()
        showIntroAnimation()
    }

    override fun onBackPressed() {
        exitWithTransition()
    }

    /**
     * The sheet springs the content child down by the root view's height and finishes only when
     * the spring ends. The card finishes at once with the rating enter and exit animations.
     */
    private fun exitWithTransition() {
        if (config.isFeedbackAvailable) {
            val translation = rootView.height.toFloat()
            ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0)
                .spring(DynamicAnimation.TRANSLATION_Y)
                .withEndAction { finish() }
                .animateToFinalPosition(translation)
        } else {
            finish()
            overridePendingTransition(R.anim.rating_enter, R.anim.rating_exit)
        }
    }

    /**
     * Starts as UNRATED, is set in setupViews, and is replaced only when a different star is
     * tapped.
     */
    private var rating = Rating.UNRATED

    private fun disableSubmit() {
        submitButton.isEnabled = false
    }

    /**
     * For example, rating 3 posts lightColor to stars 1 to 3 and resets stars 4 and 5. Rating 4
     * posts darkColor to four stars and resets one.
     */
    private fun updateStars() {
        // Color the selected stars
        starViews.take(rating.value).forEach { star ->
            star.post {
                val color = if (rating.value < 4) lightColor else darkColor
                star.setColorFilter(color)
            }
        }

        // Reset the remaining stars
        starViews.takeLast(starViews.size - rating.value).forEach { star ->
            star.resetColor()
        }

        // Extra effect for a five-star rating
        if (rating.value == 5 && !config.fiveStarsPreselected) {
            completionStar.highlight()
        }

    }

    /**
     * A preselected five always shows the fixed preset image; otherwise imageRes picks the image
     * for the rating value.
     */
    private fun updateImage() {
        if (!config.fiveStarsPreselected) {
            iconView.setImageResource(imageRes(rating.value))
        } else {
            iconView.setImageResource(R.drawable.rating_preset_image)
        }
    }

    /**
     * Every text comes from the current rating value; the message and the button text switch at
     * storeRatingThreshold.
     */
    private fun updateTexts() {
        val titleResourceId = titleRes(rating.value)
        titleView.setText(titleResourceId)
        val subtitleResourceId = messageRes(rating.value)
        subtitleView.setText(subtitleResourceId)
        val submitButtonResourceId = buttonTextRes(rating.value)
        submitButton.text = getString(submitButtonResourceId)
    }

    // The message and the button text follow where Submit goes, by the config's threshold.
    private fun messageRes(rating: Int) =
        if (rating < config.storeRatingThreshold) R.string.rating_message_low else R.string.rating_message_high

    /**
     * With a threshold of 4, a rating of 3 gives the feedback label and the feedback route on
     * Submit, and a rating of 4 gives the rate label and the store route.
     */
    private fun buttonTextRes(rating: Int) =
        if (rating < config.storeRatingThreshold) R.string.rating_button_feedback else R.string.rating_button_rate

    /**
     * Cancels the intro first; its completion handler then calls onIntroCancelled on each star.
     * INVISIBLE keeps the space of the label and header, so the layout does not shift when the
     * title, message and icon appear.
     */
    private fun showResultState() {
        animationJob?.cancel()
        ratingLabel.visibility = View.INVISIBLE
        titleView.visibility = View.VISIBLE
        subtitleView.visibility = View.VISIBLE
        headerView.visibility = View.INVISIBLE
        iconView.visibility = View.VISIBLE
        updateStars()
        updateImage()
        updateTexts()
    }

    private fun sendFeedback() {
        // Copies the config's tags and appends the rating as text, so tags [a] with rating 2
        // become [a, "2"] and the config list is left unchanged.
        val newTags = config.feedbackTags.toMutableList()
        newTags.add("${rating.value}")
        // The application must implement FeedbackConfigProvider, or this cast throws. The app-wide
        // feedback config is copied with the rating-specific fields overridden.
        val feedbackConfig = (application as FeedbackConfigProvider).feedbackConfig.copy(
            isDarkTheme = config.isDarkTheme,
            tags = newTags,
            rating = rating.value,
            feedbackButtonColor = config.feedbackColor,
            feedbackTipResId = config.feedbackTipResId,
            aboutPurchasesTipResId = config.aboutPurchasesTipResId,
            aboutAndroidTipResId = config.aboutAndroidTipResId
        )
        FeedbackActivity.start(this@RatingScreen3, feedbackConfig)
    }

    private fun sendFeedbackAndFinish() {
        sendFeedback()
        // Turns off the transition, so the feedback screen replaces the card that has already been
        // grown to fill the content view.
        overridePendingTransition(0, 0)
        finish()
    }

    /**
     * The coroutine tracks RATE_APP and waits 200 ms; if the activity is destroyed meanwhile,
     * nothing else runs. When the store can be opened, it records the open, pauses the session
     * guard, sends the store event and launches the store. Either way it sends RatingCompleted,
     * sets RESULT_OK and finishes.
     */
    private fun openStore(context: Context, itemRating: Int, positionClicked: Int): Job {
        return lifecycleScope.launch {
            viewModel.trackAction(RatingAction.RATE_APP)
            delay(200)
            if (canOpenStore(context, config.storeLink)) {
                viewModel.onStoreOpened()
                SessionGuard.getInstance().pause()
                // This is posted on the main looper rather than in lifecycleScope, so the 1000 ms
                // hook still runs after this activity has finished. On the next process start, it
                // resumes the session guard and records the rating.
                val handler = Handler(mainLooper)
                handler.postDelayed({
                    ProcessLifecycleOwner.get().lifecycle.doOnStart {
                        SessionGuard.getInstance().resume()
                        recordRating(this@RatingScreen3.viewModel, itemRating)
                    }
                }, 1000)
                // The source is "menu" when fromMenu is set, otherwise the prompt count as text.
                val source = if (fromMenu) "menu" else viewModel.promptCount.toString()
                InteractionEvents.send(RatingAnalytics.createStoreEvent(rating.value, source, positionClicked))
                launchStore(context, config.storeLink)
            }
            InteractionEvents.send(RatingCompleted)
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    private fun setupViews() {
        ActivityCompat.requireViewById<View>(this, R.id.back).setOnClickListener {
            exitWithTransition()
        }

        // Rebuilds the label's current typeface at weight 500, non-italic.
        ratingLabel.typeface = TypefaceCompat.create(this, ratingLabel.typeface, 500, false)

        if (config.isFeedbackAvailable) {
            val toolbar = ActivityCompat.requireViewById<View>(this, R.id.toolbar) as MaterialToolbar
            toolbar.setNavigationOnClickListener {
                feedbackHelper.play()
                exitWithTransition()
            }
        }

        // initialize the star
        rating = if (config.fiveStarsPreselected) {
            Rating(5)
        } else {
            Rating.UNRATED
        }
        // Submit starts enabled only for a preselected five; otherwise the first star tap enables
        // it.
        submitButton.isEnabled = rating != Rating.UNRATED

        submitButton.setOnClickListener {
            feedbackHelper.play()

            // Both routes launch coroutines and return at once, so saveRating runs before the
            // store or feedback step completes.
            if (rating.value < config.storeRatingThreshold) {
                goToIssues(rating.value)
            } else {
                openStore(this, rating.value, viewModel.clickPosition)
            }

            viewModel.saveRating(rating.value)
        }

        if (!config.fiveStarsPreselected) {
            starViews.forEach { star ->
                star.setOnClickListener { view ->
                    feedbackHelper.play()

                    // The third star gives Rating(3). Tapping the already selected star again
                    // skips showResultState but still plays feedback.
                    val ratingValue = Rating(starViews.indexOf(view) + 1)
                    if (rating != ratingValue) {
                        rating = ratingValue
                        showResultState()
                    }

                    // Once a star has been tapped, submit is now allowable
                    submitButton.isEnabled = true
                }
            }
        } else {
            // A preselected five gets no star listeners and shows its result state immediately.
            showResultState()
        }

        // A clickable root consumes touches on the card, so they are not passed to the views
        // beneath it.
        rootView.isClickable = true
        // Rounds only the top corners by 16 dp for the sheet and all corners for the card, filled
        // with colorSurfaceElevation1. goToIssues later lowers this drawable's interpolation
        // toward square corners.
        rootView.background = ShapeAppearanceModel
            .builder()
            .apply {
                if (config.isFeedbackAvailable) {
                    // Converted with the system display metrics, so at density 2.0, 16 dp becomes
                    // 32 px.
                    setTopLeftCorner(0, TypedValueCompat.dpToPx(16f, Resources.getSystem().displayMetrics))
                    setTopRightCorner(0, TypedValueCompat.dpToPx(16f, Resources.getSystem().displayMetrics))
                } else {
                    setAllCorners(0, TypedValueCompat.dpToPx(16f, Resources.getSystem().displayMetrics))
                }
            }
            .build()
            .let(::MaterialShapeDrawable)
            .apply {
                setFillColor(resolveColorStateList(this@RatingScreen3, R.attr.colorSurfaceElevation1))
            }

        if (config.isFeedbackAvailable){
            val contentView = ActivityCompat.requireViewById<ViewGroup>(this, android.R.id.content).getChildAt(0)
            // Runs once, on the first layout, when the heights are known. It places the content
            // below by the root's height, then springs it to 0 so the sheet slides up; cancel
            // stops any running spring first.
            contentView.viewTreeObserver.addOnGlobalLayoutListener(object :
                ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    contentView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    contentView.translationY = rootView.height.toFloat()
                    contentView
                        .spring(DynamicAnimation.TRANSLATION_Y)
                        .apply {
                            cancel()
                            animateToFinalPosition(0f)
                        }
                }
            })
        }
    }

    private fun showIntroAnimation() {
        // Skipped for a preselected five, so the stars keep the state set by showResultState.
        if (config.fiveStarsPreselected) return
        animationJob = lifecycleScope.launch {
            // After 600 ms, all star intros run at the same time; coroutineScope returns only when
            // every one has finished. Then, after another 300 ms, each star is told the intro is
            // over.
            delay(600)

            coroutineScope {
                starViews.forEachIndexed { index, star ->
                    launch {
                        star.playIntroAnimation(index)
                    }
                }
            }

            delay(300)

            starViews.forEach { star ->
                star.onIntroFinished()
            }
        }

        // Fires for both completion and cancellation, but only cancellation, for example by
        // showResultState or lifecycle destruction, resets the stars.
        animationJob?.invokeOnCompletion { cancellation ->
            if (cancellation is CancellationException) {
                starViews.forEach { star ->
                    star.onIntroCancelled()
                }
            }
        }
    }

    /**
     * Sends the feedback event, then grows the root view to the content child's size while fading
     * views and flattening corners. Submit is disabled first so a second tap cannot start another
     * run. The feedback screen opens only after the animation ends normally.
     */
    private fun goToIssues(rating: Int): Job {
        return lifecycleScope.launch {
            viewModel.trackAction(RatingAction.FEEDBACK)
            InteractionEvents.send(RatingAnalytics.createFeedbackEvent(rating))
            val cardHeight = rootView.height
            val height =
                ActivityCompat.requireViewById<ViewGroup>(this@RatingScreen3, android.R.id.content).getChildAt(0).height

            // For example, with a root 400 px tall and content 1600 px tall, a fraction of 0.5
            // gives a height of 1000 px, alpha 0.5 and corner interpolation 0.5.
            val animator = ValueAnimator.ofInt(cardHeight, height)
            animator.interpolator = FastOutSlowInInterpolator()
            animator.addUpdateListener { animation: ValueAnimator ->
                val layoutParams = rootView.layoutParams as ConstraintLayout.LayoutParams
                // Unsetting topToBottom frees the card's top so that it can grow to the full
                // content height.
                layoutParams.topToBottom = ConstraintLayout.LayoutParams.UNSET
                layoutParams.height = animation.animatedValue as Int
                rootView.layoutParams = layoutParams

                fadingViews.forEach {
                    it.setAlpha(1f - animation.animatedFraction)
                }
                (rootView.background as? MaterialShapeDrawable)?.setInterpolation(1f - animation.animatedFraction)
            }

            val decorView = ActivityCompat.requireViewById<ViewGroup>(this@RatingScreen3, android.R.id.content)
            val contentView = decorView.getChildAt(0)
            val initialCardWidth = rootView.width
            // For example, with a card 900 px wide and content 1080 px wide, the offset is 180, so
            // a fraction of 0.5 gives a width of 990 px.
            val widthOffset = contentView.width - initialCardWidth
            animator.addUpdateListener { animation: ValueAnimator ->
                val layoutParams = rootView.layoutParams as ConstraintLayout.LayoutParams
                // The max width constraint is cleared so that the explicit width can exceed it.
                layoutParams.matchConstraintMaxWidth = ConstraintLayout.LayoutParams.UNSET
                layoutParams.width =
                    initialCardWidth + (animation.animatedFraction * widthOffset).roundToInt()
                rootView.layoutParams = layoutParams
            }
            disableSubmit()
            animator.start()

            // Suspends until the animation ends. A cancelled animation cancels the coroutine, so
            // sendFeedbackAndFinish is skipped. Cancelling the coroutine, for example on destroy,
            // cancels the animator.
            suspendCancellableCoroutine<Unit> { coroutine ->
                animator.addListener(object : AnimatorListenerAdapter() {
                    // Stays true unless onAnimationCancel runs, which Animator calls before
                    // onAnimationEnd.
                    private var completed = true
                    override fun onAnimationCancel(animation: Animator) {
                        completed = false
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Removed so that the resume or cancel happens only once.
                        animation.removeListener(this)
                        if (coroutine.isActive) {
                            if (completed) {
                                coroutine.resume(Unit)
                            } else {
                                coroutine.cancel()
                            }
                        }
                    }
                })
                coroutine.invokeOnCancellation {
                    animator.cancel()
                }
            }
            sendFeedbackAndFinish()
        }
    }

    companion object {
        /**
         * Read only in openStore, where it selects the analytics source.
         */
        private var fromMenu = false

        /**
         * Marks the settings as rated, then sends the rated event with ratedCount read after
         * markRated has run. Because it sits in the companion, the delayed process-start hook can
         * call it without this activity.
         */
        fun recordRating(ratingSettings: RatingSettings, rating: Int) {
            ratingSettings.markRated()

            InteractionEvents.send(RatingAnalytics.createRatedEvent(ratingSettings.ratedCount, rating))
        }
    }
}
