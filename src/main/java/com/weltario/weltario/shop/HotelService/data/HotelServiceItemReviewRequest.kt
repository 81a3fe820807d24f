/*
 * Carries the review fields tied to a transaction item id, which is a String. Only images may be
 * null.
 */
package com.weltario.weltario.shop.HotelService.data

import com.weltario.weltario.main.data.DataFile

data class HotelServiceItemReviewRequest(
    val description: String,
    val hotel_service_item_point: Int,
    val images: List<DataFile>?,
    val language: String,
    val title: String,
    val transaction_hotel_service_item_id: String
)
