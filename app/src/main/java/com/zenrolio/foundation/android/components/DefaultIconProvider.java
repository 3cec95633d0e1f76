package com.zenrolio.foundation.android.components;

import D4.a_2;

import E4.o_2;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Supplies the default button icon from a drawable resource through d().
 */
public final class DefaultIconProvider extends o_2<Drawable> implements a_2<Drawable> {
    final Context context;
    final int resourceId;

    public DefaultIconProvider(final Context context, final int resourceId) {
        super(0);
        this.context = context;
        this.resourceId = resourceId;
    }

    @Override
    public final Drawable d() {
        final Drawable drawable = ContextCompat.getDrawable(this.context, this.resourceId);
        if (drawable == null)
            throw new IllegalStateException("Required value was null.".toString());
        return drawable;
    }
}
