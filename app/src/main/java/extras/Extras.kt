package extras

import android.content.Intent

/** The string extra under [key], or null. */
fun Intent.readStringExtra(key: String): String? = getStringExtra(key)
