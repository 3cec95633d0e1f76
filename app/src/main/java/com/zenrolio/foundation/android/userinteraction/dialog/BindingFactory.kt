package com.zenrolio.foundation.android.userinteraction.dialog

import android.app.Activity
import android.view.View
import com.zenrolio.foundation.android.userinteraction.databinding.ActivityBottomSheetBinding

/**
 * Binds the view that viewFinder finds in the activity. Each call binds anew.
 */
internal class BindingFactory(
    private val viewFinder: (Activity) -> View
) : (Activity) -> ActivityBottomSheetBinding {

    override fun invoke(activity: Activity): ActivityBottomSheetBinding {
        return ActivityBottomSheetBinding.bind(viewFinder(activity))
    }
}
