/*
 * Location review with plain-string text, an integer rating, its author and a nullable album.
 */
package com.weltario.weltario.main.data

data class LocationReview(
    val album: List<DataFile>?,
    val id: String,
    val location_id: String,
    val location_review: String,
    val location_review_id: String,
    val rating: Int,
    val user: DataUser,
    val user_id: Int
)
