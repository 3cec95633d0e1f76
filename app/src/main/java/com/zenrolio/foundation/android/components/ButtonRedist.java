/*
 * Wraps a MaterialButton so that clicks reaching the registered listener are at least 750 ms
 * apart. Callers' listeners are stored in a field rather than given to the base class, and one
 * fixed wrapper listener installed in the three-argument constructor decides whether each click is
 * passed on. Every other constructor delegates to that one, so every instance gets the wrapper.
 */
package com.zenrolio.foundation.android.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.zenrolio.foundation.android.R;
import com.google.android.material.button.MaterialButton;

import kotlin.jvm.internal.DefaultConstructorMarker;

/**
 * To prevent double clicking, this view prevents enqueuing click events faster
 * than 750 ms
 */
public class ButtonRedist extends MaterialButton {

    /**
     * Time of the last click passed on; it starts at 0, so the first click always passes.
     */
    private long lastClickTime;
    private View.OnClickListener clickListener;

    // Bits of the mask select default values for the attribute set and the style attribute
    public ButtonRedist(Context context, AttributeSet set, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        // For example, mask 6 sets bits 2 and 4, so the attribute set becomes null and the style
        // becomes R.attr.redistButtonStyle.
        this(context, (mask & 2) != 0 ? null : set, (mask & 4) != 0 ? R.attr.redistButtonStyle : defStyleAttr);
    }

    public ButtonRedist(Context context) {
        // Mask 6 means no attributes and the default style.
        this(context, null, 0, 6, null);
    }

    public ButtonRedist(Context context, AttributeSet set) {
        // Mask 4 keeps the given attributes and only uses the default style.
        this(context, set, 0, 4, null);
    }

    public @Override
    void setOnClickListener(OnClickListener onClickListener) {
        // Stores the listener instead of registering it, so the wrapper set in the constructor
        // stays the one the base class calls.
        this.clickListener = onClickListener;
    }

    public ButtonRedist(Context context, AttributeSet set, int defStyleAttr) {
        super(context, set, defStyleAttr);
        super.setOnClickListener(view -> {
            long currentTime = System.currentTimeMillis();
            // A click at 1000 ms after one passed at 600 ms gives 400 < 750 and is dropped without
            // updating lastClickTime; a click at 1400 ms passes.
            if (currentTime - this.lastClickTime < 750) {
                return;
            }

            this.lastClickTime = currentTime;

            View.OnClickListener onClickListener = this.clickListener;
            if (onClickListener != null) {
                onClickListener.onClick(this);
            }
        });
    }
}
