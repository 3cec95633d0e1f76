/*
 * Loads one drawable resource from a context each time invoke is called, and serves as the lazy
 * initializer for RedistButton's default icon.
 */
package com.zenrolio.foundation.android.components;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

/**
 * Supplies the default button icon from a drawable resource through invoke().
 */
public final class DefaultIconProvider extends Lambda<Drawable> implements Function0<Drawable> {
    final Context context;
    final int resourceId;

    public DefaultIconProvider(final Context context, final int resourceId) {
        super(0);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public final Drawable invoke() {
        // A null drawable becomes an IllegalStateException, so invoke never returns null.
        final Drawable drawable = ContextCompat.getDrawable(this.context, this.resourceId);
        if (drawable == null)
            throw new IllegalStateException("Required value was null.");
        return drawable;
    }
}
