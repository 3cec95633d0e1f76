package store

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.zenrolio.foundation.android.userinteraction.utils.IntentUtils
import utils.Intents

/** Whether an app on the device opens the store [link]. */
fun canOpenStore(context: Context, link: String) =
    IntentUtils.canResolve(context, Intent(Intent.ACTION_VIEW, Uri.parse(link)))

/** Opens the store [link] in the app that the user has for it. */
fun launchStore(context: Context, link: String) = Intents.openUrl(context, link)
