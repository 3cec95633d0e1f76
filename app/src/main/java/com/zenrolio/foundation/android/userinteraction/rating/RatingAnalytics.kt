package com.zenrolio.foundation.android.userinteraction.rating

/** What the rating screens send to InteractionEvents; the text of each names it. */
data object RatingCompleted

data object RatingCompletedEvent

data class RatingStoreOpened(val rating: Int, val source: String, val position: Int)

data class RatingFeedbackChosen(val rating: Int)

data class RatingRecorded(val ratedCount: Int, val rating: Int)

data class RatingStoreRedirect(val rating: Int)

object RatingAnalytics {
    fun createStoreEvent(rating: Int, source: String, position: Int) = RatingStoreOpened(rating, source, position)

    fun createFeedbackEvent(rating: Int) = RatingFeedbackChosen(rating)

    fun createRatedEvent(ratedCount: Int, rating: Int) = RatingRecorded(ratedCount, rating)

    fun storeRedirectEvent(rating: Int) = RatingStoreRedirect(rating)
}

/**
 * Index 0 is one star. imageRes and titleRes throw for a rating outside 1..5, including 0.
 */
private val faces = intArrayOf(
    R.drawable.rating_face_1, R.drawable.rating_face_2, R.drawable.rating_face_3, R.drawable.rating_face_4,
    R.drawable.rating_face_5
)
private val titles = intArrayOf(
    R.string.rating_face_text_1, R.string.rating_face_text_2, R.string.rating_face_text_3,
    R.string.rating_face_text_4, R.string.rating_face_text_5
)

/** RatingScreen3's face and title for a [rating] of one to five stars. */
fun imageRes(rating: Int) = faces[rating - 1]

/**
 * Uses the same 1-to-5 indexing as imageRes.
 */
fun titleRes(rating: Int) = titles[rating - 1]
