/*
 * Links a hotel service to a room number, with its own id.
 */
package com.weltario.weltario.shop.HotelService.data

data class UserHotelService(
    val room_number: String, val hotel_service_id: Int,
    val hotel_service: HotelService,
    val id: String,
)
