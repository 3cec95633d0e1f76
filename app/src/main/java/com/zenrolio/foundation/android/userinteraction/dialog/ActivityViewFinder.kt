/*
 * Returns the view a binding is built on: the first child of the host's content frame when viewId
 * is -1, otherwise the view with viewId found in the given activity.
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import androidx.core.app.ActivityCompat
import androidx.core.app.ComponentActivity

internal class ActivityViewFinder(
    private val viewId: Int,
    private val host: ComponentActivity
) : (Activity) -> View {

    override fun invoke(activity: Activity): View {
        // -1 selects the first child of the host's content view
        return if (viewId == -1) {
            // This branch looks in host, not in the activity argument, and casts the content frame
            // to ViewGroup so its first child can be read.
            val contentView = ActivityCompat.requireViewById<View>(host, android.R.id.content) as ViewGroup
            contentView.getChildAt(0)
        } else {
            // requireViewById throws if the activity has no view with this id.
            ActivityCompat.requireViewById(activity, viewId)
        }
    }
}
