package transitions

import androidx.transition.AutoTransition
import androidx.transition.Fade

/** RatingScreenNew's content fading in once its sheet has risen. */
typealias ContentRevealTransition = Fade

/** RatingScreenNew's change from the intro to the chosen rating: fades and moves. */
typealias RatingChangeTransition = AutoTransition
