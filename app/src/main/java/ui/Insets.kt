package ui

import android.graphics.Rect
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/** Hands each window insets to [block], with the padding that the view had before any of them. */
fun View.doOnApplyWindowInsets(block: (View, WindowInsetsCompat, Rect) -> Unit) {
    // Read once, before any insets arrive, so each call to block starts from the same base
    // padding.
    val initialPadding = Rect(paddingLeft, paddingTop, paddingRight, paddingBottom)
    ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets -> insets.also { block(view, it, initialPadding) } }
}
