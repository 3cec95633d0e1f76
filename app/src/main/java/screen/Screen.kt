package screen

import android.app.Activity
import android.util.Size

/** The size of the activity's screen, in dp. */
fun getScreenSize(activity: Activity): Size =
    activity.resources.configuration.run { Size(screenWidthDp, screenHeightDp) }
