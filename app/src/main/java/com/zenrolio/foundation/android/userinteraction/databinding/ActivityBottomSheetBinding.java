/*
 * Looks up the bottom-sheet layout's views once, by id, under a given root and keeps them in
 * public final fields. Callers then use these fields instead of repeated findViewById calls, and
 * bind is the only way to build one.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.zenrolio.foundation.android.userinteraction.R;

import nl.dionsegijn.konfetti.KonfettiView;

/**
 * The views of layout/activity_bottom_sheet.xml, as the view binding that the Android Gradle
 * plugin would generate for it.
 */
public final class ActivityBottomSheetBinding {

    /**
     * Kept as the plain View passed to bind, with no cast, unlike ActivityRatingNewBinding's root.
     */
    public final View root;
    public final View touchOutside;
    public final View contentLayout;
    public final Toolbar mlToolbar;
    public final ImageView image;
    public final TextView titleTextView;
    public final TextView message;
    public final Button primaryButton;
    public final Button secondaryButton;
    public final KonfettiView confettiView;

    /**
     * Each lookup searches the root's view tree. An id missing from the inflated layout leaves its
     * field null, and nothing here checks for that.
     */
    private ActivityBottomSheetBinding(View root) {
        this.root = root;
        touchOutside = root.findViewById(R.id.touch_outside);
        contentLayout = root.findViewById(R.id.content_layout);
        mlToolbar = root.findViewById(R.id.ml_toolbar);
        image = root.findViewById(R.id.image);
        titleTextView = root.findViewById(R.id.title_text_view);
        message = root.findViewById(R.id.message);
        primaryButton = root.findViewById(R.id.primary_button);
        secondaryButton = root.findViewById(R.id.secondary_button);
        confettiView = root.findViewById(R.id.confetti_view);
    }

    public static ActivityBottomSheetBinding bind(View root) {
        return new ActivityBottomSheetBinding(root);
    }
}
