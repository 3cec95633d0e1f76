package userinteraction

import com.zenrolio.foundation.android.userinteraction.R

/** The resources of InteractionDialog. */
object Layouts {
    const val interactionDialog = R.layout.interaction_dialog
}

object ViewIds {
    const val konfetti = R.id.interaction_konfetti
    const val dismiss = R.id.interaction_dismiss
    const val icon = R.id.interaction_icon
    const val title = R.id.interaction_title
    const val message = R.id.interaction_message
    const val primaryButton = R.id.interaction_primary_button
    const val secondaryButton = R.id.interaction_secondary_button
    const val container = R.id.interaction_container
    const val touchOutside = R.id.interaction_touch_outside
}

object Drawables {
    const val confettiShape1 = R.drawable.confetti_1
    const val confettiShape2 = R.drawable.confetti_2
    const val confettiShape3 = R.drawable.confetti_3
    const val dialogBackground = R.drawable.interaction_dialog_background
    const val sheetBackground = R.drawable.interaction_sheet_background
}

object Dimens {
    const val dialogWidth = R.dimen.interaction_dialog_width
}
