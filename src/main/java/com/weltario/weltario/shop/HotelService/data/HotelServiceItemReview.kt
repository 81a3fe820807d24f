/*
 * Holds one review with its user, title, point score, description and nullable image list.
 */
package com.weltario.weltario.shop.HotelService.data

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataUser

/**
 * Declared as a plain class, so no equals, hashCode or copy is generated.
 */
class HotelServiceItemReview(
    val user_id: Int,
    val user: DataUser,
    val title: String,
    val hotel_service_item_point: Int,
    val description: String,
    val images: List<DataFile>?
)
