/*
 * A FrameLayout that places a header over a RecyclerView by adding the header's measured height to
 * the list's top padding on the first layout pass. The first item then starts below the header,
 * and items scroll up underneath it.
 */
package com.zenrolio.foundation.android.userinteraction.drawer;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

public class RecyclerViewHeaderLayout extends FrameLayout {
    /**
     * Set once the padding is added; without it every layout pass would add the header height
     * again.
     */
    private boolean headerPaddingApplied;

    @TargetApi(21)
    public RecyclerViewHeaderLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
    }

    public RecyclerViewHeaderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecyclerViewHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerViewHeaderLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Checked on every pass, ahead of the flag, so a layout with fewer than two children
        // always fails here.
        if (getChildCount() < 2) {
            throw new RuntimeException(RecyclerViewHeaderLayout.class.getSimpleName() + " must contain header and RecyclerView.");
        }
        if (!headerPaddingApplied) {
            View headerView = null;
            RecyclerView recyclerView = null;
            // The last RecyclerView child is taken as the list and the last other child as the
            // header.
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof RecyclerView) {
                    recyclerView = (RecyclerView) child;
                } else {
                    headerView = child;
                }
            }
            if (recyclerView == null) {
                throw new RuntimeException(RecyclerViewHeaderLayout.class.getSimpleName() + " hasn't found RecyclerView.");
            }
            int headerHeight = headerView.getMeasuredHeight();
            // With clipping off, items stay drawn in the padded strip as they scroll; e.g. a 120
            // px header on a list with 16 px top padding gives 136 px.
            recyclerView.setClipToPadding(false);
            recyclerView.setPadding(recyclerView.getPaddingLeft(), recyclerView.getPaddingTop() + headerHeight, recyclerView.getPaddingRight(), recyclerView.getPaddingBottom());
            recyclerView.scrollToPosition(0);
            headerPaddingApplied = true;
        }
        super.onLayout(changed, left, top, right, bottom);
    }
}
