/*
 * Finds the rating screen's views once under a root view and keeps them in public final fields: a
 * close button, description and texts, a face image, five star images, a Lottie fireworks view and
 * a button. bind only wraps the constructor.
 */
package com.zenrolio.foundation.android.userinteraction.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zenrolio.foundation.android.userinteraction.R;

/**
 * The views of layout/activity_rating_new.xml, as the view binding that the Android Gradle plugin
 * would generate for it.
 */
public final class ActivityRatingNewBinding {

    /**
     * Typed as ConstraintLayout because the constructor casts the root, so binding any other kind
     * of root view throws ClassCastException.
     */
    public final ConstraintLayout root;
    public final View background;
    public final View closeButton;
    public final TextView ratingDescription;
    public final TextView rateText;
    public final ImageView faceImage;
    /**
     * One field per star, looked up from the ids star1 to star5, rather than an array.
     */
    public final ImageView star1;
    public final ImageView star2;
    public final ImageView star3;
    public final ImageView star4;
    public final ImageView star5;
    public final LottieAnimationView fireworks;
    public final TextView faceText;
    public final TextView messageText;
    public final Button button;

    private ActivityRatingNewBinding(View root) {
        this.root = (ConstraintLayout) root;
        // Lookups go through the View parameter, not the cast field. An id absent from the layout
        // leaves its field null without any error.
        background = root.findViewById(R.id.background);
        closeButton = root.findViewById(R.id.close_button);
        ratingDescription = root.findViewById(R.id.rating_description);
        rateText = root.findViewById(R.id.rate_text);
        faceImage = root.findViewById(R.id.face_image);
        star1 = root.findViewById(R.id.star1);
        star2 = root.findViewById(R.id.star2);
        star3 = root.findViewById(R.id.star3);
        star4 = root.findViewById(R.id.star4);
        star5 = root.findViewById(R.id.star5);
        fireworks = root.findViewById(R.id.fireworks);
        faceText = root.findViewById(R.id.face_text);
        messageText = root.findViewById(R.id.message_text);
        button = root.findViewById(R.id.button);
    }

    public static ActivityRatingNewBinding bind(View root) {
        return new ActivityRatingNewBinding(root);
    }
}
