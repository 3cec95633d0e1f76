/*
 * Shows a feedback screen built from a FeedbackConfig that start passes as a Serializable extra,
 * and sends the user's answer by e-mail. onCreate sets the night mode, fills in the non-zero tips,
 * and adds a CheckBox for each option. The send button joins the ticked options, the message and a
 * details line into the e-mail body, then finishes the screen.
 */
package com.zenrolio.foundation.android.userinteraction.feedback

import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.app.ActivityCompat
import androidx.core.view.children
import com.zenrolio.foundation.android.BaseActivity
import com.zenrolio.foundation.android.userinteraction.R
import feedback.InteractionFeedback
import utils.AppLabels
import utils.Intents
import java.io.Serializable

/** What the feedback screen offers and where it sends: the app's [FeedbackConfigProvider] gives the address. */
data class FeedbackConfig @JvmOverloads constructor(
    val email: String,
    val isDarkTheme: Boolean = false,
    /** Named in the e-mail. */
    val tags: List<String> = emptyList(),
    val rating: Int = 0,
    @ColorInt val feedbackButtonColor: Int = 0,
    @StringRes val feedbackTipResId: Int = 0,
    @StringRes val aboutPurchasesTipResId: Int = 0,
    @StringRes val aboutAndroidTipResId: Int = 0,
    /** Added to the e-mail. */
    val feedbackData: String = "",
    val isVibrationEnabled: Boolean = false,
    val isSoundEnabled: Boolean = false,
    /** What the user may tick. */
    val feedbackOptions: List<String> = emptyList(),
) : Serializable

/** The app's Application: hands out the feedback screen's config. */
interface FeedbackConfigProvider {
    val feedbackConfig: FeedbackConfig
}

/** The feedback screen: the config's tips and options, a message, sent by e-mail. */
class FeedbackActivity : BaseActivity(R.layout.activity_feedback) {

    /**
     * Lazy, so the extra is read on first use in onCreate, once the intent is available. A missing
     * extra or one of another type throws there.
     */
    private val config by lazy { intent.getSerializableExtra(KEY_CONFIG) as FeedbackConfig }
    private val feedback = InteractionFeedback()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so the night mode is in place before the activity builds its
        // content, rather than being changed afterward.
        delegate.localNightMode =
            if (config.isDarkTheme) AppCompatDelegate.MODE_NIGHT_YES else AppCompatDelegate.MODE_NIGHT_NO
        super.onCreate(savedInstanceState)
        feedback.setUp(config.isVibrationEnabled, config.isSoundEnabled)
        view<TextView>(R.id.feedback_tips).text = with(config) {
            // A resource id of 0 marks an unset tip and is dropped. For example, if only
            // feedbackTipResId is set, there is one line, and if none is set, the text is empty.
            listOf(feedbackTipResId, aboutPurchasesTipResId, aboutAndroidTipResId).filter { it != 0 }
                .joinToString("\n") { getString(it) }
        }
        val options = view<LinearLayout>(R.id.feedback_options)
        config.feedbackOptions.forEach { options.addView(CheckBox(this).apply { text = it }) }
        val send = view<TextView>(R.id.feedback_send)
        if (config.feedbackButtonColor != 0) send.backgroundTintList = ColorStateList.valueOf(config.feedbackButtonColor)
        send.setOnClickListener {
            feedback.play()
            // Every child of feedback_options is cast to CheckBox, so any other view placed in
            // that layout would throw here.
            val ticked = options.children.map { it as CheckBox }.filter { it.isChecked }.map { it.text }.toList()
            val message = view<EditText>(R.id.feedback_message).text
            // Blocks are separated by blank lines: the ticked options, then the message, then
            // feedback_details filled with the rating, the tags joined by ", " and feedbackData.
            // For example, one tick and a message give three blocks.
            val body = (ticked + message + getString(R.string.feedback_details, config.rating, config.tags.joinToString(), config.feedbackData))
                .joinToString("\n\n")
            Intents.sendEmail(this, config.email, getString(R.string.feedback_subject, AppLabels.getAppName(this)), body)
            finish()
        }
    }

    /**
     * requireViewById throws if the id is missing instead of returning null.
     */
    private fun <T : View> view(id: Int): T = ActivityCompat.requireViewById(this, id)

    companion object {
        private const val KEY_CONFIG = "KEY_CONFIG"

        @JvmStatic
        fun start(context: Context, config: FeedbackConfig) =
            context.startActivity(Intent(context, FeedbackActivity::class.java).putExtra(KEY_CONFIG, config))
    }
}
