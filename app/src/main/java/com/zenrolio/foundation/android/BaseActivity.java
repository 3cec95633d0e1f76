package com.zenrolio.foundation.android;

import androidx.annotation.LayoutRes;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The library's screens: an AppCompatActivity, given the layout it shows or setting its own.
 */
public abstract class BaseActivity extends AppCompatActivity {

    public BaseActivity() {
    }

    /**
     * Passing the id lets AppCompatActivity set this layout as the content view itself.
     */
    public BaseActivity(@LayoutRes int layoutId) {
        super(layoutId);
    }
}
