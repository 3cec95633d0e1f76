package com.zenrolio.foundation.android.userinteraction.dialog

import android.app.Activity
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityBottomSheetBinding

/**
 * Adapts the binder to a plain (Activity) -> binding function. Each call delegates to it.
 */
internal class BindingFactory(
    private val binder: h2.a_2<ActivityBottomSheetBinding>
) : (Activity) -> ActivityBottomSheetBinding {

    override fun invoke(activity: Activity): ActivityBottomSheetBinding {
        return binder.b(activity)
    }
}
