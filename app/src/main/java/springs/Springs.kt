package springs

import android.view.View
import androidx.dynamicanimation.animation.DynamicAnimation
import androidx.dynamicanimation.animation.SpringAnimation
import androidx.dynamicanimation.animation.SpringForce

/** A spring with the default stiffness and damping on this view's [property]; it moves once given a final position. */
fun View.spring(property: DynamicAnimation.ViewProperty): SpringAnimation =
    SpringAnimation(this, property).setSpring(SpringForce())

/** Runs [action] when this spring comes to an end; returns the spring, to be started. */
fun SpringAnimation.withEndAction(action: () -> Unit): SpringAnimation =
    addEndListener { _, _, _, _ -> action() }
