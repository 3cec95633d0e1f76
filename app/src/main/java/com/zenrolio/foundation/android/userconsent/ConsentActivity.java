/*
 * Shows the consent screen and records the user's choice. Its settings come from Intent extras,
 * each read lazily on first use: app info, whether Back may close the screen, the theme and the
 * current status. The screen switches between a main view with grant and deny buttons and a
 * partner list built from Consent's provider lists. Granting or denying saves the status, passes
 * the decision to Consent.applyConsent and finishes the activity. onCreate must apply the night
 * mode and theme before calling super.onCreate.
 */
package com.zenrolio.foundation.android.userconsent;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.res.ResourcesCompat;

import com.zenrolio.foundation.android.BaseActivity;


import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import kotlin.math.MathKt;
import kotlin.text.StringsKt;

import logging.Logger;
import logging.LoggerFactory;

import utils.AppLabels;
import utils.Intents;

public final class ConsentActivity extends BaseActivity {

    private static final Logger LOG = LoggerFactory.getLogger("ConsentDialog");

    /**
     * These are lazy because the Intent cannot be read in the constructor; each value is computed
     * once, on its getter's first call.
     */
    private final Lazy<AppInfo> appInfo;
    private final Lazy<Boolean> isCloseable;
    private final Lazy<Integer> theme;
    private final Lazy<ConsentStatus> consentStatus;

    public ConsentActivity() {
        super(R.layout.activity_consent);
        this.appInfo = LazyKt.lazy(new AppInfoProvider());
        this.isCloseable = LazyKt.lazy(new IsCloseableProvider());
        this.theme = LazyKt.lazy(new ThemeProvider());
        this.consentStatus = LazyKt.lazy(new ConsentStatusProvider());
    }

    /**
     * The log shows the status that came in through the Intent, not any stored value. The steps
     * run in order: save, notify pending subscriptions, close.
     */
    private static void onGrantedClick(ConsentActivity activity, View view) {
        LOG.info("showDialog: change consent status from %s to GRANTED", activity.getConsentStatus().toString());
        new ConsentStorage().save(ConsentStatus.GRANTED);
        Consent.getInstance().applyConsent(true);
        activity.finish();
    }

    /**
     * Mirrors onGrantedClick with DENIED and false.
     */
    private static void onDeniedClick(ConsentActivity activity, View view) {
        LOG.info("showDialog: change consent status from %s to DENIED", activity.getConsentStatus().toString());
        new ConsentStorage().save(ConsentStatus.DENIED);
        Consent.getInstance().applyConsent(false);
        activity.finish();
    }

    private void setupPartnersText() {
        List<PartnerInfo> adProviders = Consent.getInstance().getAdProviders();
        List<PartnerInfo> analyticsProviders = Consent.getInstance().getAnalyticsProviders();
        // A null list counts as 0; with the lists in Consent this is 13 + 2 = 15.
        int size = (adProviders != null ? adProviders.size() : 0) + (analyticsProviders != null ? analyticsProviders.size() : 0);

        String string = getString(R.string.consent_partners_message, AppLabels.getAppName(this), size);

        TextView textView = (TextView) findViewById(R.id.consent_partners_text);
        // The '|' marked part of the message switches the screen to the partner list.
        textView.setText(
                makeLinkText(string, () -> showPartnersView(this))
        );
        // Without LinkMovementMethod, taps never reach the ClickableSpan.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Hides the main content and buttons and shows the partner list and its back button;
     * onDetailsClick and onBackPressed undo this.
     */
    private static void showPartnersView(ConsentActivity activity) {
        ((TextView) activity.findViewById(R.id.consent_title)).setText(R.string.consent_partners_title);
        activity.findViewById(R.id.consent_content).setVisibility(View.GONE);
        activity.findViewById(R.id.consent_buttons).setVisibility(View.GONE);
        activity.findViewById(R.id.consent_partners).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.consent_back_button).setVisibility(View.VISIBLE);
    }

    /**
     * The text gets two links: the '|' marked part opens the policy URL and the email address
     * starts an email.
     */
    private void setupPrivacyText() {
        String string = getString(R.string.consent_privacy_message, getAppInfo().getPrivacyEmail());
        TextView textView = (TextView) findViewById(R.id.consent_privacy_text);
        Spannable spannable = makeLinkText(string, () -> openPrivacyPolicy(this));

        try {
            // If the email is not found, indexOf is -1 and setSpan throws; the catch below then
            // leaves the text with only the policy link.
            int indexOf = StringsKt.indexOf(spannable.toString(), getAppInfo().getPrivacyEmail(), 0, false);
            int length = getAppInfo().getPrivacyEmail().length() + indexOf;
            // The span covers exactly the email text.
            spannable.setSpan(new LinkSpan(this, () -> sendPrivacyEmail(this)), indexOf, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        } catch (Throwable th) {
            // A failure here is only logged, so the screen still shows the privacy text.
            LOG.error("FP-368", th);
        }

        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private static void openPrivacyPolicy(ConsentActivity activity) {
        Intents.openUrl(activity, activity.getAppInfo().getPrivacyPolicyUrl());
    }

    private static void sendPrivacyEmail(ConsentActivity activity) {
        Intents.sendEmail(activity, activity.getAppInfo().getPrivacyEmail(), activity.getResources().getString(R.string.consent_email_subject), null);
    }

    /**
     * Runs before setTheme and super.onCreate, so the night mode is in place when the views are
     * created.
     */
    private void applyTheme() {
        // KEY_DARK_THEME true picks night mode; a false or absent extra, or no extras at all, picks
        // day mode.
        getDelegate().setLocalNightMode(getIntent().getExtras() != null && getIntent().getExtras().getBoolean("KEY_DARK_THEME") ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
    }

    // The text between the two '|' marks becomes a link; the marks themselves are removed
    private Spannable makeLinkText(String str, Runnable runnable) {
        // The string needs two '|' marks; with none, or only one, the substring calls below throw.
        int start = StringsKt.indexOf(str, '|', 0, false);
        int end = StringsKt.lastIndexOf(str, '|', StringsKt.getLastIndex(str), false);

        String before = str.substring(0, start);

        String link = str.substring(start + 1, end);

        String after = str.substring(end + 1, str.length());

        Spannable spannableString = new SpannableString(before + link + after);
        // For "Read |our policy| now": start = 5 and end = 16, giving "Read our policy now".
        // Removing the first mark shifts the link left by one, so the span is 5 to 15 (exclusive)
        // and covers exactly "our policy".
        spannableString.setSpan(new LinkSpan(this, runnable), start, end - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    private void addProviderViews(List<? extends PartnerInfo> list, ViewGroup viewGroup) {
        if (list == null || list.isEmpty()) {
            return;
        }
        Resources resources = getResources();

        int textColor = ResourcesCompat.getColor(resources, R.color.consent_link, null);
        // Converts 8 dp to pixels with the system density; at density 2.0 this is 16 px of top
        // padding per row.
        int padding = MathKt.roundToInt(8f * Resources.getSystem().getDisplayMetrics().density);

        // Adds one tappable row per partner, in list order, each opening that partner's URL.
        for (PartnerInfo information : list) {
            TextView textView = new TextView(this);
            textView.setTextColor(textColor);
            textView.setText(" - " + information.getName());
            textView.setTextSize(16.0f);
            textView.setOnClickListener(view -> openProviderLink(this, information, view));
            textView.setPadding(0, padding, 0, 0);
            viewGroup.addView(textView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    private static void openProviderLink(ConsentActivity activity, PartnerInfo information, View view) {
        Intents.openUrl(activity, information.getUrl());
    }

    private AppInfo getAppInfo() {
        return this.appInfo.getValue();
    }

    private ConsentStatus getConsentStatus() {
        return this.consentStatus.getValue();
    }

    private int getThemeRes() {
        return this.theme.getValue();
    }

    private boolean isCloseable() {
        return this.isCloseable.getValue();
    }

    private static void onDetailsClick(ConsentActivity activity, View view) {
        ((TextView) activity.findViewById(R.id.consent_title)).setText(R.string.consent_title);
        activity.findViewById(R.id.consent_content).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.consent_buttons).setVisibility(View.VISIBLE);
        activity.findViewById(R.id.consent_partners).setVisibility(View.GONE);
        activity.findViewById(R.id.consent_back_button).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A hidden main content means the partner list is showing, so Back returns to the main
        // view instead of closing.
        if (findViewById(R.id.consent_content).getVisibility() == View.GONE) {
            ((TextView) findViewById(R.id.consent_title)).setText(R.string.consent_title);

            findViewById(R.id.consent_content).setVisibility(View.VISIBLE);
            findViewById(R.id.consent_buttons).setVisibility(View.VISIBLE);
            findViewById(R.id.consent_partners).setVisibility(View.GONE);
            findViewById(R.id.consent_back_button).setVisibility(View.GONE);

        } else if (isCloseable()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // The theme must be set before super.onCreate so the activity's window and views pick it
        // up.
        applyTheme();
        setTheme(getThemeRes());
        super.onCreate(bundle);

        // The status line is shown only for GRANTED or DENIED; any other status leaves the
        // container as the layout defines it.
        if (getConsentStatus() == ConsentStatus.GRANTED || getConsentStatus() == ConsentStatus.DENIED) {
            findViewById(R.id.consent_status_container).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.consent_status_text)).setText(getConsentStatus() == ConsentStatus.GRANTED ? R.string.consent_status_granted : R.string.consent_status_denied);
        }

        findViewById(R.id.consent_back_button).setOnClickListener(view -> onDetailsClick(this, view));
        findViewById(R.id.consent_grant_button).setOnClickListener(view -> onGrantedClick(this, view));
        findViewById(R.id.consent_deny_button).setOnClickListener(view -> onDeniedClick(this, view));

        // Both text setups read lazy values; setupPrivacyText is the first to read the app info,
        // so a missing KEY_APP_INFO fails here.
        setupPartnersText();
        setupPrivacyText();

        // The ad and analytics partners fill separate containers, and an empty or null list adds
        // no rows.
        List<PartnerInfo> adProviders = Consent.getInstance().getAdProviders();
        ViewGroup viewGroup = findViewById(R.id.consent_ad_providers_container);
        addProviderViews(adProviders, viewGroup);

        List<PartnerInfo> analyticsProviders = Consent.getInstance().getAnalyticsProviders();
        viewGroup = findViewById(R.id.consent_analytics_providers_container);
        addProviderViews(analyticsProviders, viewGroup);
    }

    private final class IsCloseableProvider extends Lambda<Boolean> implements Function0<Boolean> {

        IsCloseableProvider() {
            super(0);
        }

        @Override
        public Boolean invoke() {
            // Defaults to false, so without the extra Back cannot close the screen.
            return ConsentActivity.this.getIntent().getBooleanExtra("KEY_IS_CLOSEABLE", false);
        }
    }

    private final class ConsentStatusProvider extends Lambda<ConsentStatus> implements Function0<ConsentStatus> {

        ConsentStatusProvider() {
            super(0);
        }

        @Override
        public ConsentStatus invoke() {
            // A missing extra passes 0 to fromValue.
            return ConsentStatus.fromValue(ConsentActivity.this.getIntent().getIntExtra("KEY_CONSENT_STATUS", 0));
        }
    }

    private final class AppInfoProvider extends Lambda<AppInfo> implements Function0<AppInfo> {

        AppInfoProvider() {
            super(0);
        }

        @Override
        public AppInfo invoke() {
            Intent intent = ConsentActivity.this.getIntent();
            Parcelable parcelableExtra;
            // On API 33 and above the typed getter is used; older versions use the untyped getter
            // and check the type with instanceof.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                parcelableExtra = intent.getParcelableExtra("KEY_APP_INFO", AppInfo.class);
            } else {
                Parcelable extra = intent.getParcelableExtra("KEY_APP_INFO");
                parcelableExtra = extra instanceof AppInfo ? extra : null;
            }
            if (parcelableExtra == null) {
                // A missing or wrongly typed extra fails when getAppInfo is first called.
                throw new IllegalStateException("The intent does not contain a parcelable value with the key: KEY_APP_INFO.");
            }
            return (AppInfo) parcelableExtra;
        }
    }

    private final class ThemeProvider extends Lambda<Integer> implements Function0<Integer> {

        ThemeProvider() {
            super(0);
        }

        @Override
        public Integer invoke() {
            // Without the extra, R.style.Theme_Consent is used.
            return ConsentActivity.this.getIntent().getIntExtra("KEY_THEME", R.style.Theme_Consent);
        }
    }

    /**
     * Draws its text in the consent link colour, without underline, and runs the given action when
     * tapped.
     */
    private static final class LinkSpan extends ClickableSpan {

        private final int color;
        private final Runnable runnable;

        public LinkSpan(Context context, Runnable runnable) {
            // The colour is read once when the span is created, so it follows the theme in force
            // at that moment.
            color = context.getResources().getColor(R.color.consent_link);
            this.runnable = runnable;
        }

        @Override
        public void onClick(View view) {
            runnable.run();
        }

        @Override
        public void updateDrawState(TextPaint textPaint) {
            // The superclass applies the default link colour and underline, which the next two
            // lines then replace.
            super.updateDrawState(textPaint);
            textPaint.setColor(color);
            textPaint.setUnderlineText(false);
        }
    }
}
