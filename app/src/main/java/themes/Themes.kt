package themes

import android.content.Context
import android.content.res.ColorStateList
import androidx.annotation.AttrRes

/** The colours that the context's theme gives [attr], a colour or a colour list. */
fun resolveColorStateList(context: Context, @AttrRes attr: Int): ColorStateList =
    context.obtainStyledAttributes(intArrayOf(attr)).run { getColorStateList(0)!!.also { recycle() } }

/** The colour that the context's theme gives [attr]. */
fun resolveColor(context: Context, @AttrRes attr: Int): Int = resolveColorStateList(context, attr).defaultColor
