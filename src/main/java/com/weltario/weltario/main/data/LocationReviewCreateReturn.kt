/*
 * Location review whose text field is a MultipleLanguage value, not a String; album may be null.
 */
package com.weltario.weltario.main.data

data class LocationReviewCreateReturn(
    val album: List<DataFile>?,
    val id: String,
    val location_id: String,
    val location_review: MultipleLanguage,
    val location_review_id: String,
    val rating: Int,
    val user: DataUser,
    val user_id: Int
)
