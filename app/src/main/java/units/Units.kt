package units

import android.util.DisplayMetrics

/** [dp] in pixels of [metrics]. */
fun dpToPx(dp: Int, metrics: DisplayMetrics): Float = dp * metrics.density
