package utils

import android.app.Activity
import android.os.Parcelable
import androidx.core.content.IntentCompat

/** The activity's Parcelable extra under [key], read from its intent on first use. */
inline fun <reified T : Parcelable> Activity.intentArg(key: String): Lazy<T> =
    lazy { IntentCompat.getParcelableExtra(intent, key, T::class.java)!! }
