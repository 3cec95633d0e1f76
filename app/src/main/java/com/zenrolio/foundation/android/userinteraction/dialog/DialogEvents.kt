package com.zenrolio.foundation.android.userinteraction.dialog

/** What the dialogs of this package send to InteractionEvents; the text of each names it. */
internal data object BottomSheetShown

internal data class BottomSheetOptionSelected(val choice: BottomSheetDialog.Choice)

internal data object BottomSheetClosed

/**
 * InteractionDialog sends these three: shown on a fresh launch, click on a result button, and
 * dismissed on every finish.
 */
data object DialogShownEvent

data class DialogButtonClickEvent(val result: InteractionDialog.ButtonResult)

data object DialogDismissedEvent
