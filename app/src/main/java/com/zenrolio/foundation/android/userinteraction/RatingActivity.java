/*
 * Shows a two-step rating prompt as a popup activity. A static launcher asks a RatingRequest
 * whether to show and passes its settings as intent extras, which onCreate reads back to theme and
 * lay out the screen. Clicks move a three-state machine from Initial to Positive or Negative and
 * change the prompt texts. The second click opens the store listing, opens a feedback email, or
 * logs a decline and closes. RatingRequest combines the launch count, stored conditions, a
 * suppression flag and connectivity to decide whether the prompt may appear.
 */
package com.zenrolio.foundation.android.userinteraction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenrolio.foundation.analytics.UsageLogger;
import com.zenrolio.foundation.android.App;
import com.zenrolio.foundation.android.services.ServiceLocator;
import com.zenrolio.foundation.android.services.usage.UsageTracker;
import com.zenrolio.foundation.android.utils.NetworkUtils;

public class RatingActivity extends PopupActivity {

	/**
	 * Returns false and does nothing when shouldShow fails. Otherwise it marks the conditions
	 * shown before starting the activity, so the mark is set even if the user leaves without
	 * answering. The extra keys must match those read in onCreate.
	 */
	public static boolean launch(Activity activity, int requestCode, RatingRequest args) {
		if (args.shouldShow()) {
			args.conditions.markShown();
			Intent ratingIntent = new Intent(activity, com.zenrolio.foundation.android.userinteraction.RatingActivity.class);
			ratingIntent.putExtra("feedback_email", args.feedbackEmail);
			ratingIntent.putExtra("store_intent", args.storeIntent);
			ratingIntent.putExtra("style_id", args.styleId);
			ratingIntent.putExtra("show_titlebar", args.showTitlebar);
			com.zenrolio.foundation.android.userinteraction.utils.IntentUtils.startActivityForResult(activity, ratingIntent, requestCode);
			activity.overridePendingTransition(R.anim.rating_anim_show_slide_up, 0);
			return true;
		} else {
			return false;
		}
	}

	private enum RatingState {
		Initial,
		Positive,
		Negative
	}

	/**
	 * Starts at Initial. Only the first click on yes or no changes it, and it never returns to
	 * Initial.
	 */
	private RatingState state;
	private Intent storeIntent;
	private RelativeLayout hollowSpaceLayout;
	private String feedbackEmail;
	private UsageLogger logger;

	public RatingActivity() {
		state = RatingState.Initial;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent ratingIntent = getIntent();
		feedbackEmail = ratingIntent.getStringExtra("feedback_email");
		storeIntent = ratingIntent.getParcelableExtra("store_intent");
		int styleId = ratingIntent.getIntExtra("style_id", -1);
		boolean showTitlebar = ratingIntent.getBooleanExtra("show_titlebar", false);

		// Fullscreen is requested only when the title bar is not wanted. The extra defaults to
		// false, so an intent without it goes fullscreen.
		if (!showTitlebar) {
			Window window = getWindow();
			WindowManager.LayoutParams attributes = window.getAttributes();
			attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			window.setAttributes(attributes);
		}

		// The theme wraps only the inflater's context, so styleId styles just the inflated
		// content.
		Context activityThemeContext = new ContextThemeWrapper(this, styleId);
		LayoutInflater activityInflater = LayoutInflater.from(activityThemeContext);
		setContentView(activityInflater.inflate(R.layout.activity_rating, null));

		logger = ServiceLocator.getInstance().getUsageLogger();
		hollowSpaceLayout = (RelativeLayout) findViewById(R.id.rating_layout_hollow_space);
		popupContent = (LinearLayout) findViewById(R.id.rating_main_popup_content);

		com.zenrolio.foundation.android.utils.ViewUtils.runOnLayout(popupContent, new Runnable() {
			@Override
			public void run() {
				onPopupLaidOut();
			}
		});

        updateLayoutWeights();
		setTexts(getString(R.string.rating_dialog_message), getString(R.string.rating_positive_btn_text), getString(R.string.rating_negative_btn_text));
		findViewById(R.id.rating_btn_rating_feedback).setVisibility(View.GONE);
		registerViews(new int[] { R.id.rating_btn_rating_no, R.id.rating_btn_rating_yes }, new int[] { R.id.rating_text_rating_prompt });
		// Keeps the prompt at least a fifth of the screen height whatever text it holds, for
		// example 384 px on a 1920 px tall display.
		findViewById(R.id.rating_text_rating_prompt).setMinimumHeight((int) (getResources().getDisplayMetrics().heightPixels * 0.2));
	}
	
	@Override
	protected void updateLayoutWeights() {
		// Landscape and portrait read separate weight resources for the space above the popup and
		// for the popup itself.
		if (isLandscape()) {
            hollowSpaceLayout.setLayoutParams(createLayoutParams(R.integer.rating_layout_top_space_weight_land));
            popupContent.setLayoutParams(createLayoutParams(R.integer.rating_layout_weight_land));
        } else {
            hollowSpaceLayout.setLayoutParams(createLayoutParams(R.integer.rating_layout_top_space_weight_port));
            popupContent.setLayoutParams(createLayoutParams(R.integer.rating_layout_weight_port));
        }
	}

	private void setTexts(String text, String btnTextYes, String btnTextNo) {
		((TextView) findViewById(R.id.rating_text_rating_prompt)).setText(text);
		((TextView) findViewById(R.id.rating_btn_rating_yes)).setText(btnTextYes);
		((TextView) findViewById(R.id.rating_btn_rating_no)).setText(btnTextNo);
	}

	@Override
	public void onClick(View view) {
		// Every click sets RESULT_OK, including ones that only change the texts, so the caller
		// receives OK once the user has tapped anything.
		setResult(Activity.RESULT_OK);
		int id = view.getId();
		// Yes: in Initial it switches to the positive wording, in Positive it opens the store, and
		// in Negative it opens the feedback email.
		if (id == R.id.rating_btn_rating_yes) {
			if (state == RatingState.Initial) {
				setTexts(getString(R.string.positive_rate_message), getString(R.string.positive_rate_ok_btn_text), getString(R.string.positive_rate_no_btn_text));
				state = RatingState.Positive;
			} else if (state == RatingState.Positive) {
				finishAndRate();
			} else {
				sendFeedback();
			}
		} else if (id == R.id.rating_btn_rating_no) {
			// No: in Initial it switches to the negative wording. From either answered state it
			// logs which offer was declined and closes.
			if (state == RatingState.Initial) {
				setTexts(getString(R.string.negative_rate_message), getString(R.string.negative_rate_ok_btn_text), getString(R.string.negative_rate_no_btn_text));
				state = RatingState.Negative;
			} else {
				if (state == RatingState.Negative) {
					logger.logEvent(RatingEvents.FEEDBACK_DECLINED);
				} else if (state == RatingState.Positive) {
					logger.logEvent(RatingEvents.RATING_DECLINED);
				}
				finish();
			}
		} else if (id == R.id.rating_btn_rating_feedback) {
			sendFeedback();
		}
	}

	/**
	 * finish only schedules closing, so the store intent is still launched from this activity
	 * afterwards. When no app can handle the intent, the popup just closes and nothing is logged.
	 */
	private void finishAndRate() {
		setResult(Activity.RESULT_OK);
		finish();
		boolean canRate = com.zenrolio.foundation.android.userinteraction.utils.IntentUtils.canResolve(this, storeIntent);
		if (canRate) {
			logger.logEvent(RatingEvents.STORE_OPENED);
			com.zenrolio.foundation.android.userinteraction.utils.IntentUtils.startActivity(this, storeIntent);
		}
	}

	/**
	 * Closes the popup, logs the event, then hands the stored address to the email helper. The
	 * address is null if the extra was absent.
	 */
	private void sendFeedback() {
		finish();
		logger.logEvent(RatingEvents.FEEDBACK_OPENED);
		com.zenrolio.foundation.android.userinteraction.utils.IntentUtils.sendFeedbackEmail(this, feedbackEmail);
	}

	public static class RatingRequest {

		private final String feedbackEmail;
		private final Intent storeIntent;
		private final boolean strictThreshold;

		private RatingConditions conditions;
		private UsageTracker usageTracker;

		/**
		 * These are overridable hooks with defaults: always enabled, a threshold rather than a
		 * fixed interval, and a count of 4.
		 */
		protected boolean isEnabled() {
			return true;
		}

		protected boolean usesFixedInterval() {
			return false;
		}

		protected int getIntervalCount() {
			return 4;
		}

		private final int styleId;
		private final boolean showTitlebar;

		/**
		 * Convenience form with no title bar, the app-wide usage tracker and a new
		 * RatingConditions.
		 */
		public RatingRequest(Intent storeIntent, int styleId, String feedbackEmail, boolean strictThreshold) {
			this(storeIntent, styleId, false, feedbackEmail, App.getInstance().getUsageTracker(), new RatingConditions(), strictThreshold);
		}

		public RatingRequest(Intent storeIntent, final int styleId, boolean showTitlebar, String feedbackEmail, UsageTracker usageTracker, RatingConditions conditions,
				boolean strictThreshold) {
			this.storeIntent = storeIntent;
			this.styleId = styleId;
			this.showTitlebar = showTitlebar;
			this.feedbackEmail = feedbackEmail;
			this.strictThreshold = strictThreshold;
			this.usageTracker = usageTracker;
			this.conditions = conditions;
		}

		public void setConditions(RatingConditions conditions) {
			this.conditions = conditions;
		}

		/**
		 * The checks short-circuit left to right, so connectivity is checked only after every
		 * stored condition allows showing.
		 */
		protected boolean canShow() {
			return isEnabled() && !usageTracker.isSuppressed() && !conditions.isCompleted() && !conditions.isPostponed() && checkConnectivity();
		}

		/**
		 * Without a fixed interval, the dialog shows once the launch count reaches the threshold,
		 * for example launch 4 or later with the default count of 4. With a fixed interval of 3,
		 * launches 1, 4, 7 and so on return true. Either way every check of canShow must pass.
		 * Both branches of strictThreshold compute the same values.
		 */
		public boolean shouldShow() {
			int fixedCount = usesFixedInterval() ? 3 : getIntervalCount();
			int intervalCount = usesFixedInterval() ? 3 : getIntervalCount();
			int launchCount = usageTracker.getLaunchCount();
			boolean canShow = canShow();
			if (strictThreshold) {
				return canShow && (usesFixedInterval() ? (launchCount % fixedCount == 1) : (launchCount >= fixedCount));
			} else {
				return canShow && (usesFixedInterval() ? (launchCount % intervalCount == 1) : (launchCount >= intervalCount));
			}
		}

		private boolean checkConnectivity() {
			return NetworkUtils.isConnected();
		}
	}
}
