package viewbinding

import android.app.Activity
import kotlin.properties.ReadOnlyProperty

/** An activity's view binding, made by [create] on first use (after setContentView), then kept. */
fun <T : Any> viewBinding(create: (Activity) -> T): ReadOnlyProperty<Activity, T> {
    var binding: T? = null
    // Made on the first read, so it needs the content view set by then; later reads return this
    // same binding.
    return ReadOnlyProperty { activity, _ -> binding ?: create(activity).also { binding = it } }
}
