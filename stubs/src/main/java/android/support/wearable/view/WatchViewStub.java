/*
 * Stand-in for WatchViewStub of the old Android Wear support library
 * (com.google.android.support:wearable), which no registry here serves. A FrameLayout that
 * inflates the layout of its app:roundLayout attribute on a round screen, else that of
 * app:rectLayout (the app declares both attrs), then tells its listener. Only the members that the
 * apps call.
 */
package android.support.wearable.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

public class WatchViewStub extends FrameLayout {

    public interface OnLayoutInflatedListener {
        void onLayoutInflated(WatchViewStub stub);
    }

    public WatchViewStub(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates at once from the configuration; the library waits for window insets first.
        boolean round = getResources().getConfiguration().isScreenRound();
        LayoutInflater.from(context).inflate(layoutAttribute(attrs, round ? "roundLayout" : "rectLayout"), this);
    }

    private int layoutAttribute(AttributeSet attrs, String name) {
        int attr = getResources().getIdentifier(name, "attr", getContext().getPackageName());
        TypedArray values = getContext().obtainStyledAttributes(attrs, new int[]{attr});
        int layout = values.getResourceId(0, 0);
        values.recycle();
        return layout;
    }

    /** The layout is inflated as the stub is made, so the listener is called at once. */
    public void setOnLayoutInflatedListener(OnLayoutInflatedListener listener) {
        listener.onLayoutInflated(this);
    }
}
