/*
 * Starts ConsentActivity through Robolectric with an AppInfo extra and checks its screens, links
 * and stored choice. The helpers build the activity, fire a ClickableSpan found by its visible
 * text, read the stored status from the "consent" preferences, and read text from views. Grant and
 * deny store a ConsentStatus ordinal and finish. The partners link swaps the content for the
 * provider lists. Back first undoes that swap, and only then does the closeable extra decide
 * whether the screen may finish.
 */
package com.zenrolio.foundation.android.userconsent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The consent screen, started as its callers start it: with the app's privacy e-mail and policy.
 */
@RunWith(RobolectricTestRunner.class)
public class ConsentActivityTest {

    /**
     * The activity and storedStatus() both use this application context, so a status the activity
     * writes can be read back here.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    private ConsentActivity start(Intent intent) {
        // setClass points the caller's intent at the activity and keeps any extras the test
        // already added; every start also gets the same AppInfo.
        intent.setClass(context, ConsentActivity.class)
                .putExtra("KEY_APP_INFO", new AppInfo("privacy@example.com", "https://example.com/privacy"));
        // setup() runs create, start and resume, so the views are built and laid out when the
        // activity is returned.
        return Robolectric.buildActivity(ConsentActivity.class, intent).setup().get();
    }

    private static void clickLink(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        // The span is found by where the link text starts and looked up over that first character
        // only.
        int at = text.toString().indexOf(link);
        // Calling onClick directly does what a tap on the link would do, without any touch events.
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(view);
    }

    private int storedStatus() {
        // -1 as the default marks "nothing stored", since no enum ordinal is negative.
        return context.getSharedPreferences("consent", Context.MODE_PRIVATE).getInt("status", -1);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void itsPartnersLinkShowsThePartners() {
        ConsentActivity a = start(new Intent());
        TextView partners = a.findViewById(R.id.consent_partners_text);
        assertEquals("Currency Calculator Plus and its 15 partners use data from this device to show you"
                + " personalised ads and to measure how the app is used.", partners.getText().toString());

        clickLink(partners, "15 partners");
        assertEquals("Partners", text(a.findViewById(R.id.consent_title)));
        assertEquals(View.GONE, a.findViewById(R.id.consent_content).getVisibility());
        ViewGroup ads = a.findViewById(R.id.consent_ad_providers_container);
        ViewGroup analytics = a.findViewById(R.id.consent_analytics_providers_container);
        // 13 ad providers plus the 2 analytics providers below make the 15 partners named in the
        // sentence.
        assertEquals(13, ads.getChildCount());
        // Each provider row has a " - " prefix; child 12 is the last of the 13 rows.
        assertEquals(" - Ad Partner 13", text(ads.getChildAt(12)));
        assertEquals(2, analytics.getChildCount());
        assertEquals(" - Analytics Partner 1", text(analytics.getChildAt(0)));
    }

    @Test
    public void grantStoresTheStatusAndFinishes() {
        ConsentActivity a = start(new Intent());
        a.findViewById(R.id.consent_grant_button).performClick();
        // The status is stored as the enum ordinal, so reordering ConsentStatus changes what
        // already-stored values mean.
        assertEquals(ConsentStatus.GRANTED.ordinal(), storedStatus());
        assertTrue(a.isFinishing());
    }

    @Test
    public void denyStoresTheStatusAndFinishes() {
        ConsentActivity a = start(new Intent());
        a.findViewById(R.id.consent_deny_button).performClick();
        assertEquals(ConsentStatus.DENIED.ordinal(), storedStatus());
        assertTrue(a.isFinishing());
    }

    @Test
    public void itsLinksOpen() {
        ConsentActivity a = start(new Intent());
        TextView privacy = a.findViewById(R.id.consent_privacy_text);
        assertEquals("Read more in the privacy policy, or write to privacy@example.com.", privacy.getText().toString());

        clickLink(privacy, "privacy policy");
        // getNextStartedActivity takes intents off the queue in order, so each link's intent is
        // read right after its own click.
        Intent policy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, policy.getAction());
        assertEquals("https://example.com/privacy", policy.getDataString());

        clickLink(privacy, "privacy@example.com");
        Intent email = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        assertEquals("mailto", email.getData().getScheme());
        assertEquals("privacy@example.com", email.getData().getSchemeSpecificPart());
        assertEquals("Privacy request", email.getStringExtra(Intent.EXTRA_SUBJECT));

        ((ViewGroup) a.findViewById(R.id.consent_ad_providers_container)).getChildAt(0).performClick();
        // Tapping the first ad provider row opens that provider's own policy page under the app's
        // policy address.
        assertEquals("https://example.com/privacy/adpartner1", shadowOf(a).getNextStartedActivity().getDataString());
    }

    @Test
    public void aDecidedStatusIsShown() {
        // The status extra uses the same ordinal encoding as the stored preference.
        ConsentActivity a = start(new Intent().putExtra("KEY_CONSENT_STATUS", ConsentStatus.DENIED.ordinal()));
        assertEquals(View.VISIBLE, a.findViewById(R.id.consent_status_container).getVisibility());
        assertEquals("Your current choice: you declined.", text(a.findViewById(R.id.consent_status_text)));
        // Without the status extra, the status container stays hidden.
        assertEquals(View.GONE, start(new Intent()).findViewById(R.id.consent_status_container).getVisibility());
    }

    @Test
    public void backLeavesThePartnersAndLeavesTheScreenOnlyWhenItIsCloseable() {
        ConsentActivity a = start(new Intent());
        clickLink(a.findViewById(R.id.consent_partners_text), "15 partners");
        // The first back leaves the partners view and returns to the main content without
        // finishing.
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.findViewById(R.id.consent_content).getVisibility());
        assertEquals("Your choice on data use", text(a.findViewById(R.id.consent_title)));
        a.onBackPressed();
        // Without KEY_IS_CLOSEABLE, back on the main content leaves the activity open.
        assertFalse(a.isFinishing());

        ConsentActivity closeable = start(new Intent().putExtra("KEY_IS_CLOSEABLE", true));
        closeable.onBackPressed();
        assertTrue(closeable.isFinishing());
    }
}
