/*
 * Immutable record of one hotel review with its author and scores; images is nullable, so readers
 * must handle a missing list.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataUser

data class HotelReview(
    val id: Int,
    val position_point: Int,
    val user_id: Int,
    val total_point: Float,
    val ce_point: Int,
    val title: String,
    val content: String,
    val service_point: String,
    val lang: String,
    val user: DataUser,
    val images: List<DataFile>?
)
