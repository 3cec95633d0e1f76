/*
 * Builds a button view that puts a MaterialButton inside a FrameLayout, and adds a centered
 * CircularProgressIndicator once a state is first set. The constructor reads the RedistButton
 * styleable attributes and applies colors, text, font and icon. It then sets the state, which runs
 * through StateObserver into updateViews. The state decides what the inner button shows: plain
 * text, text with the stored icon, or only the spinner with clicks blocked. Text, icon, font and
 * text style are kept in fields so a state change can reapply them. The other setters and getters
 * pass straight through to the inner button or indicator.
 */
package com.zenrolio.foundation.android.components;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.core.content.res.ResourcesCompat;
import androidx.core.util.TypedValueCompat;
import androidx.dynamicanimation.animation.DynamicAnimation;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.progressindicator.CircularProgressIndicator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.MutablePropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.math.MathKt;
import kotlin.properties.ReadWriteProperty;
import kotlin.reflect.KProperty;

import springs.SpringsKt;

import themes.ThemesKt;

/**
 * The inner MaterialButton carries the visible background, text and clicks, so the color, text and
 * font setters forward to it and not to this FrameLayout.
 */
public final class RedistButton extends FrameLayout {
    private final MaterialButton button;
    private final CircularProgressIndicator progressIndicator;
    /**
     * 48dp converted with the system display metrics; it is the button's minimum height and the
     * base for the spinner size.
     */
    private final int minHeight;
    /**
     * 8dp in pixels, shared by the button corners, the gradient background and the ripple mask so
     * that their outlines match.
     */
    private final float cornerRadius;
    /**
     * Loads the default icon drawable on first use; the constructor reads it once, so it is
     * resolved during construction.
     */
    private final Lazy<Drawable> defaultIconLazy;
    /**
     * Holds the current State; each write calls StateObserver.afterChange, which calls
     * updateViews.
     */
    private final ReadWriteProperty<Object, Object> stateProperty;
    // Property metadata handed to the state delegate
    static final KProperty<?>[] stateDelegates = {Reflection.mutableProperty1(new MutablePropertyReference1Impl(RedistButton.class, "state", "getState()Lcom/zenrolio/foundation/android/components/RedistButton$State;", 0))};
    /**
     * Kept apart from the inner button so the text can be restored after PROGRESS clears it.
     */
    private CharSequence text;
    /**
     * Shown only in TEXT_WITH_ICON; it defaults to the drawable from defaultIconLazy.
     */
    private Drawable icon;
    /**
     * Typeface style flags, passed together with font to setTypeface.
     */
    private int textStyle;
    private Typeface font;

    public RedistButton(final Context context) {
        // Mask 6 sets bits 2 and 4, so attrs becomes null and defStyleAttr becomes 0.
        this(context, null, 0, 6, null);
    }

    public RedistButton(final Context context, final AttributeSet attrs) {
        // Mask 4 keeps attrs and only resets defStyleAttr to 0.
        this(context, attrs, 0, 4, null);
    }

    public RedistButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // In a layout preview both child views get the edit-mode theme wrapped around the context;
        // at runtime they use the context as given.
        if (!isInEditMode()) {
            this.button = new MaterialButton(context);
            this.progressIndicator = new CircularProgressIndicator(context);
        } else {
            this.button = new MaterialButton(new ContextThemeWrapper(context, com.zenrolio.foundation.android.R.style.RedistButtonEditModeTheme));
            this.progressIndicator = new CircularProgressIndicator(new ContextThemeWrapper(context, com.zenrolio.foundation.android.R.style.RedistButtonEditModeTheme));
        }
        this.minHeight = MathKt.roundToInt(TypedValueCompat.dpToPx(48, Resources.getSystem().getDisplayMetrics()));
        this.cornerRadius = TypedValueCompat.dpToPx(8f, Resources.getSystem().getDisplayMetrics());
        this.defaultIconLazy = LazyKt.lazy(new DefaultIconProvider(context, com.zenrolio.foundation.android.R.drawable.redist_button_default_icon));

        // The delegate starts at TEXT without calling afterChange, so no view update runs here and
        // the progress indicator is not attached yet.
        this.stateProperty = new StateObserver(State.TEXT, this);
        this.text = "";
        // Forces the lazy default icon to load now, so icon already holds a drawable before the
        // attributes are read.
        this.icon = getDefaultIcon();

        // The button is added before any attribute is applied; the progress indicator is added
        // later, by the first updateViews.
        addView(button);
        configureButton();

        int[] styleable = com.zenrolio.foundation.android.R.styleable.RedistButton;

        final TypedArray t = context.obtainStyledAttributes(attrs, styleable, 0, 0);

        // -1 marks the attribute as absent; then backgroundColor is used, or dark gray when that
        // is missing too.
        Integer bkgColorVal = t.getColor(com.zenrolio.foundation.android.R.styleable.RedistButton_backgroundTint, -1);
        if (bkgColorVal != null && bkgColorVal == -1) {
            bkgColorVal = null;
        }
        ColorStateList bkgColor = bkgColorVal != null ? ColorStateList.valueOf(bkgColorVal) : null;
        if (bkgColor == null) {
            bkgColor = ColorStateList.valueOf(t.getColor(com.zenrolio.foundation.android.R.styleable.RedistButton_backgroundColor, Color.DKGRAY));
        }
        setBackgroundTint(bkgColor);

        ColorStateList textColor = ColorStateList.valueOf(t.getColor(com.zenrolio.foundation.android.R.styleable.RedistButton_textColor, Color.WHITE));
        setTextColor(textColor);

        // Uses the same -1 rule as the background. Without iconTint the icon takes the text colors
        // set just above, so this must come after setTextColor.
        Integer iconColorVal = t.getColor(com.zenrolio.foundation.android.R.styleable.RedistButton_iconTint, -1);
        if (iconColorVal != null && iconColorVal == -1) {
            iconColorVal = null;
        }
        ColorStateList iconColor = iconColorVal != null ? ColorStateList.valueOf(iconColorVal) : null;
        if (iconColor == null) {
            iconColor = getTextColor();
        }
        setIconColor(iconColor);

        // getColorStateList gives null when rippleColor is absent; if the button then reports no
        // ripple color, getRippleColor falls back to the theme's defaultRippleColor.
        setRippleColor(t.getColorStateList(com.zenrolio.foundation.android.R.styleable.RedistButton_rippleColor));

        // Applied while the state is still TEXT, so setText also pushes the text to the inner
        // button.
        CharSequence text = t.getString(com.zenrolio.foundation.android.R.styleable.RedistButton_text);
        if (text == null) {
            text = "";
        }
        setText(text);

        button.setAllCaps(t.getBoolean(com.zenrolio.foundation.android.R.styleable.RedistButton_textAllCaps, false));
        setTextSize(t.getDimensionPixelSize(com.zenrolio.foundation.android.R.styleable.RedistButton_textSize, -1));

        // The font is looked up in this order: getFont on API 26 and up; otherwise, or if that
        // gives null, a font resource id through ResourcesCompat; otherwise the attribute read as
        // a family name, where an empty or missing name gives Typeface.DEFAULT.
        Typeface font = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            font = t.getFont(com.zenrolio.foundation.android.R.styleable.RedistButton_fontFamily);
        }

        if (font == null) {
            String fontName;
            final int fontResId = t.getResourceId(com.zenrolio.foundation.android.R.styleable.RedistButton_fontFamily, -1);
            if (fontResId != -1) {
                font = ResourcesCompat.getFont(context, fontResId);
                if (font == null) {
                    // A resource id that resolves to no font throws instead of falling back.
                    throw new IllegalStateException("Required value was null.");
                }
            } else {
                fontName = t.getString(com.zenrolio.foundation.android.R.styleable.RedistButton_fontFamily);
                if (fontName == null) {
                    fontName = "";
                }
                if (fontName.length() == 0) {
                    font = Typeface.DEFAULT;
                } else {
                    font = Typeface.create(fontName, Typeface.NORMAL);
                }
            }
        }

        // Read before setFont, which applies the font together with getTextStyle().
        textStyle = t.getInt(com.zenrolio.foundation.android.R.styleable.RedistButton_textStyle, 0);
        setFont(font);

        // The icon must be in place before setState below, because updateViews reads this field
        // when the state is TEXT_WITH_ICON.
        icon = t.getDrawable(com.zenrolio.foundation.android.R.styleable.RedistButton_icon);
        if (icon == null) {
            icon = getDefaultIcon();
        }

        // The state attribute is mapped through State.Lookup and defaults to 0 (TEXT). This is the
        // first write to the state, so it runs updateViews and attaches the progress indicator.
        setState(State.TEXT.lookup.fromValue(t.getInt(com.zenrolio.foundation.android.R.styleable.RedistButton_state, State.TEXT.getValue())));

        // Runs after the state is known, so the clickable flag also takes PROGRESS into account.
        setEnabled(t.getBoolean(com.zenrolio.foundation.android.R.styleable.RedistButton_enabled, true));
        // Without the attribute, the spinner uses the default color of the text colors.
        setProgressIndicatorColor(t.getColor(com.zenrolio.foundation.android.R.styleable.RedistButton_progressIndicatorColor, getTextColor().getDefaultColor()));

        // A gradient replaces the plain tinted background. The orientation attribute is an index
        // into the GradientDrawable.Orientation constants and is TL_BR when absent; an index
        // outside them makes the list lookup throw.
        final int gradientColorsResId = t.getResourceId(com.zenrolio.foundation.android.R.styleable.RedistButton_backgroundGradientColors, -1);
        if (gradientColorsResId != -1) {
            final int[] gradientColors = t.getResources().getIntArray(gradientColorsResId);
            final int gradientOrientationVal = t.getInteger(com.zenrolio.foundation.android.R.styleable.RedistButton_backgroundGradientOrientation, Orientation.TL_BR.ordinal());
            setBackgroundGradient(OrientationHolder.orientations.get(gradientOrientationVal), Arrays.copyOf(gradientColors, gradientColors.length));
        }

        // The TypedArray must be recycled once and not read afterwards.
        t.recycle();
    }

    // Kotlin default-arguments constructor: bit 2 of mask drops attrs, bit 4 drops defStyleAttr
    public RedistButton(Context context, AttributeSet attrs, int defStyleAttr, int mask, DefaultConstructorMarker marker) {
        this(context, (mask & 2) != 0 ? null : attrs, (mask & 4) != 0 ? 0 : defStyleAttr);
    }

    private final Drawable getDefaultIcon() {
        return this.defaultIconLazy.getValue();
    }

    /**
     * Strips MaterialButton's default look. It removes the elevation and the press elevation
     * animation, and drops the top and bottom insets so that minHeight is the visible height. It
     * also makes the text a single line ending in an ellipsis and applies the shared corner
     * radius.
     */
    private final MaterialButton configureButton() {
        final MaterialButton button = this.button;
        button.setElevation(0f);
        button.setStateListAnimator(null);
        button.setMinHeight(this.minHeight);
        button.setInsetBottom(0);
        button.setInsetTop(0);
        button.setLetterSpacing(0f);
        button.setIconGravity(MaterialButton.ICON_GRAVITY_TEXT_START);
        button.setCornerRadius(MathKt.roundToInt(this.cornerRadius));
        button.setLines(1);
        button.setEllipsize(TextUtils.TruncateAt.END);

        // Horizontal padding becomes 12dp. Each vertical side becomes the sum of the current top
        // and bottom padding, e.g. 4px and 4px give 8px on both sides.
        final int paddingH = MathKt.roundToInt(TypedValueCompat.dpToPx(12, Resources.getSystem().getDisplayMetrics()));
        final int paddingV = button.getPaddingTop() + button.getPaddingBottom();

        button.setPadding(paddingH, paddingV, paddingH, paddingV);

        return button;
    }

    private final CircularProgressIndicator configureProgress() {
        final CircularProgressIndicator indicator = this.progressIndicator;
        // Sizes the spinner to minHeight minus 14dp on each side, so 48dp − 28dp = 20dp; at a
        // density of 2 that is 96 − 2×28 = 40px.
        indicator.setIndicatorSize(this.minHeight - MathKt.roundToInt(TypedValueCompat.dpToPx(14, Resources.getSystem().getDisplayMetrics())) * 2);
        indicator.setIndeterminate(true);
        indicator.setTrackCornerRadius(50);
        indicator.setTrackThickness(MathKt.roundToInt(TypedValueCompat.dpToPx(2, Resources.getSystem().getDisplayMetrics())));
        indicator.setIndicatorColor(getProgressIndicatorColor());

        return indicator;
    }

    /**
     * The listener receives this RedistButton, not the inner MaterialButton that was tapped; a
     * null listener makes clicks do nothing.
     */
    private static final void dispatchClick(View.OnClickListener listener, final RedistButton button, final View view) {
        if (listener != null) {
            listener.onClick(button);
        }
    }

    /**
     * Called by StateObserver after each state write.
     */
    public static final void onStateChanged(RedistButton button, State state) {
        button.updateViews(state);
    }

    /**
     * PROGRESS shows the spinner, clears the text and blocks clicks; TEXT_WITH_ICON adds the
     * stored icon; TEXT shows the text only.
     */
    private final void updateViews(final State state) {
        this.progressIndicator.setVisibility(state != State.PROGRESS ? View.GONE : View.VISIBLE);
        this.button.setIcon(state == State.TEXT_WITH_ICON ? this.icon : null);
        this.button.setText(state == State.PROGRESS ? null : this.text);
        this.button.setClickable(state != State.PROGRESS);

        final MaterialButton button = this.button;
        // Measured from the start padding, so the 8dp beside an icon is added once and removed again.
        final int endPadding = button.getPaddingStart() + (state == State.TEXT_WITH_ICON ? MathKt.roundToInt(TypedValueCompat.dpToPx(8, Resources.getSystem().getDisplayMetrics())) : 0);

        // For example, with 24px start padding and 8dp at a density of 2, TEXT_WITH_ICON gets 24 +
        // 16 = 40px end padding, while the other states get 24px.
        button.setPaddingRelative(button.getPaddingStart(), button.getPaddingTop(), endPadding, button.getPaddingBottom());

        // The progress indicator is attached on the first state change
        if (this.progressIndicator.getParent() == null) {
            final FrameLayout.LayoutParams params = generateDefaultLayoutParams();
            params.gravity = Gravity.CENTER;
            addView(this.progressIndicator, params);
            // Configured after it is added, with sizes derived from minHeight.
            configureProgress();
        }
    }

    public final State getState() {
        // The delegate needs the property metadata from stateDelegates; setState writes through
        // the same delegate.
        return (State) this.stateProperty.getValue(this, stateDelegates[0]);
    }

    public final void setState(final State state) {
        this.stateProperty.setValue(this, stateDelegates[0], state);
    }

    /**
     * Needs at least two colors, otherwise it throws IllegalArgumentException. The gradient sits
     * inside a RippleDrawable whose white rounded mask keeps the ripple within the corner radius.
     * The background tint is then cleared so it does not recolor the gradient.
     */
    public final void setBackgroundGradient(final Orientation orientation, final int ... colors) {
        if (colors.length <= 1) {
            throw new IllegalArgumentException("Failed requirement.");
        }

        final GradientDrawable background = new GradientDrawable(orientation, colors);
        background.setCornerRadius(this.cornerRadius);

        // Eight radii give an x and a y radius for each of the four corners.
        final float[] radii = {this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius, this.cornerRadius};
        final RoundRectShape shape = new RoundRectShape(radii, null, null);
        final Drawable mask = new ShapeDrawable(shape);
        mask.setTint(Color.WHITE);
        this.button.setBackground(new RippleDrawable(Objects.requireNonNull(getRippleColor()), background, mask));

        this.button.setBackgroundTintList(null);
    }

    public final ColorStateList getBackgroundTint() {
        return this.button.getBackgroundTintList();
    }

    public final Typeface getFont() {
        return this.font;
    }

    public final Drawable getIcon() {
        return this.icon;
    }

    public final ColorStateList getIconColor() {
        return this.button.getIconTint();
    }

    /**
     * The indicator keeps an array of colors; only the first one is reported.
     */
    public final int getProgressIndicatorColor() {
        return ArraysKt.first(this.progressIndicator.getIndicatorColor());
    }

    /**
     * Falls back to the theme attribute defaultRippleColor when the button reports none.
     */
    public final ColorStateList getRippleColor() {
        final ColorStateList rippleColor = this.button.getRippleColor();
        return rippleColor == null ? ThemesKt.resolveColorStateList(getContext(), com.zenrolio.foundation.android.R.attr.defaultRippleColor) : rippleColor;
    }

    public final CharSequence getText() {
        return this.text;
    }

    public final ColorStateList getTextColor() {
        return this.button.getTextColors();
    }

    public final float getTextSize() {
        return this.button.getTextSize();
    }

    public final int getTextStyle() {
        return this.textStyle;
    }

    public final void setBackgroundTint(final ColorStateList value) {
        this.button.setBackgroundTintList(value);
    }

    @Override
    public void setEnabled(final boolean value) {
        // Alpha moves there by a spring animation, not in one step.
        super.setEnabled(value);
        // Disabled gives alpha a target of 0.5 instead of 1.
        SpringsKt.spring(this, DynamicAnimation.ALPHA).animateToFinalPosition(value ? 1f : 0.5f);
        // The inner button takes clicks only when the view is enabled and the state is not
        // PROGRESS.
        this.button.setClickable(value && getState() != State.PROGRESS);
    }

    public final void setFont(final Typeface value) {
        // Font and text style are applied together; setTextStyle reuses this stored font.
        this.font = value;
        this.button.setTypeface(value, getTextStyle());
    }

    public final void setIcon(final Drawable value) {
        // The icon is only stored here; it reaches the inner button on the next setState, and only
        // for TEXT_WITH_ICON.
        this.icon = value;
    }

    public final void setIconColor(final ColorStateList value) {
        this.button.setIconTint(value);
    }

    @Override
    public void setOnClickListener(final View.OnClickListener listener) {
        // The wrapper replaces the tapped inner view with this RedistButton before calling the
        // listener.
        this.button.setOnClickListener((view) -> {
            dispatchClick(listener, this, view);
        });
        // Setting a click listener makes the inner button clickable, so this line restores the
        // rule that the view must be enabled and not in PROGRESS.
        this.button.setClickable(isEnabled() && getState() != State.PROGRESS);
    }

    public final void setProgressIndicatorColor(final int value) {
        this.progressIndicator.setIndicatorColor(value);
    }

    public final void setRippleColor(final ColorStateList value) {
        this.button.setRippleColor(value);
    }

    public final void setText(final CharSequence value) {
        this.text = value;
        // In PROGRESS the text is only stored; it appears when updateViews runs for another state.
        if (getState() != State.PROGRESS)
            this.button.setText(this.text);
    }

    public final void setTextColor(final ColorStateList value) {
        this.button.setTextColor(value);
    }

    public final void setTextSize(final float value) {
        // The value is in pixels, matching the dimension read in the constructor.
        this.button.setTextSize(TypedValue.COMPLEX_UNIT_PX, value);
    }

    public final void setTextStyle(final int value) {
        this.textStyle = value;
        this.button.setTypeface(getFont(), value);
    }

    // Maps the gradient orientation attribute value to an orientation
    public static final class OrientationHolder {
        /**
         * The list is in declaration order, so an attribute value works as an ordinal index into
         * it.
         */
        public static final EnumEntries<Orientation> orientations = EnumEntriesKt.enumEntries(Orientation.values());
    }

    /**
     * Each state's value matches the integer used by the state attribute.
     */
    public static enum State {
        TEXT(0),
        TEXT_WITH_ICON(1),
        PROGRESS(2);

        private static final EnumEntries<State> valueList = EnumEntriesKt.enumEntries(values());
        public static final Lookup lookup = new Lookup(null);
        private final int value;

        private State(int value) {
            this.value = value;
        }

        public static EnumEntries<State> getValues() {
            return valueList;
        }

        public final int getValue() {
            return this.value;
        }

        public static final class Lookup {
            private Lookup() {
            }

            /**
             * Scans the states in declaration order for a matching value, e.g. 1 gives
             * TEXT_WITH_ICON.
             */
            public final State fromValue(int value) {
                Iterator<State> iterator = getValues().iterator();

                State element;
                do {
                    if (!iterator.hasNext()) {
                        element = null;
                        break;
                    }

                    element = iterator.next();

                    if (element.getValue() == value) {
                        break;
                    }
                } while (true);

                // Unknown values fall back to TEXT
                return element == null ? State.TEXT : element;
            }

            public Lookup(DefaultConstructorMarker marker) {
                this();
            }
        }
    }

}
