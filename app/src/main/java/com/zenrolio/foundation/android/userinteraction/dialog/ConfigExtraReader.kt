/*
 * Reads the dialog config from the activity's intent under the given key. The type is always
 * BottomSheetDialogConfig, so the when picks the first branch whose class that type extends or
 * implements, and reads the extra with the matching Intent getter. A missing key fails with
 * IllegalStateException; a type that matches no branch fails through error().
 */
package com.zenrolio.foundation.android.userinteraction.dialog

import android.app.Activity
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import androidx.core.content.IntentCompat
import java.io.Serializable

/**
 * Provides a [BottomSheetDialogConfig] that is read from the [BottomSheetDialog]'s [Intent].
 * It is necessary to specify [key] used at the dialog launch.
 */
internal class ConfigExtraReader(
    private val activity: Activity,
    private val key: String
) : () -> BottomSheetDialogConfig {

    override fun invoke(): BottomSheetDialogConfig = with(activity) {
        // Checked first, because the getters below would otherwise return a default value or null
        // for an absent key.
        if (!intent.hasExtra(key)) {
            throw IllegalStateException("Intent does not contain a value with the key: $key.")
        }

        val type = BottomSheetDialogConfig::class.java
        val result: Any? = when {
            Boolean::class.java.isAssignableFrom(type) -> intent.getBooleanExtra(key, false)
            Byte::class.java.isAssignableFrom(type) -> intent.getByteExtra(key, 0)
            Short::class.java.isAssignableFrom(type) -> intent.getShortExtra(key, 0)
            Char::class.java.isAssignableFrom(type) -> intent.getCharExtra(key, ' ')
            Int::class.java.isAssignableFrom(type) -> intent.getIntExtra(key, 0)
            Long::class.java.isAssignableFrom(type) -> intent.getLongExtra(key, 0L)
            Float::class.java.isAssignableFrom(type) -> intent.getFloatExtra(key, 0f)
            Double::class.java.isAssignableFrom(type) -> intent.getDoubleExtra(key, 0.0)
            String::class.java.isAssignableFrom(type) -> intent.getStringExtra(key)
            CharSequence::class.java.isAssignableFrom(type) -> intent.getCharSequenceExtra(key)
            // Parcelable comes before Serializable here, so a config class that implements both is
            // read as a Parcelable.
            Parcelable::class.java.isAssignableFrom(type) ->
                IntentCompat.getParcelableExtra(intent, key, Parcelable::class.java)
            Serializable::class.java.isAssignableFrom(type) ->
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    intent.getSerializableExtra(key, Serializable::class.java)
                } else {
                    intent.getSerializableExtra(key) as? Serializable
                }
            Bundle::class.java.isAssignableFrom(type) -> intent.getBundleExtra(key)
            BooleanArray::class.java.isAssignableFrom(type) -> intent.getBooleanArrayExtra(key)
            ByteArray::class.java.isAssignableFrom(type) -> intent.getByteArrayExtra(key)
            CharArray::class.java.isAssignableFrom(type) -> intent.getCharArrayExtra(key)
            DoubleArray::class.java.isAssignableFrom(type) -> intent.getDoubleArrayExtra(key)
            FloatArray::class.java.isAssignableFrom(type) -> intent.getFloatArrayExtra(key)
            IntArray::class.java.isAssignableFrom(type) -> intent.getIntArrayExtra(key)
            LongArray::class.java.isAssignableFrom(type) -> intent.getLongArrayExtra(key)
            ShortArray::class.java.isAssignableFrom(type) -> intent.getShortArrayExtra(key)
            else -> error("Illegal value type $type for key \"$key\"")
        }
        // Throws if the read value is null or not a BottomSheetDialogConfig.
        result as BottomSheetDialogConfig
    }
}
