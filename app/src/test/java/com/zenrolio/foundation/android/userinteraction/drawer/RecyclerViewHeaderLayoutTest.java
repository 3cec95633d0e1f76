/*
 * Checks that RecyclerViewHeaderLayout adds its header's height to the list's top padding, turns
 * off clipping to padding, and keeps that padding unchanged across a second layout pass.
 */
package com.zenrolio.foundation.android.userinteraction.drawer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecyclerViewHeaderLayoutTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static void layOut(View view) {
        // An exact 480 by 800 size lets the fixed 120-pixel header measure at exactly 120.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }

    @Test
    public void itPadsItsListByTheHeadersHeightOnce() {
        RecyclerViewHeaderLayout layout = new RecyclerViewHeaderLayout(context);
        RecyclerView list = new RecyclerView(context);
        list.setPadding(0, 10, 0, 0);
        layout.addView(list);
        layout.addView(new View(context), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 120));

        layOut(layout);
        // The list's own 10 plus the header's 120 gives 130.
        assertEquals(130, list.getPaddingTop());
        assertFalse(list.getClipToPadding());

        layout.requestLayout();
        layOut(layout);
        // A second pass must not add the header again, which would give 250.
        assertEquals(130, list.getPaddingTop());
    }
}
