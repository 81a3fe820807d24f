/*
 * Review fields sent for a hotel: per-aspect scores, nights stayed, language and optional attached
 * files.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.main.data.DataFile

data class HotelReviewRequest(
    val ce_point: Int,
    val content: String,
    val hygiene_point: Int,
    val images: List<DataFile>?,
    val language: String,
    val night_stayed: Int,
    val position_point: Int,
    val service_point: Int,
    val title: String
)
