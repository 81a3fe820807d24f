/*
 * Carries the hotel service id, room number and password for a check-in.
 */
package com.weltario.weltario.shop.HotelService.data

data class HotelCheckInPasswordRequest(
    val hotel_service_id: Int,
    val password: String,
    val room_number: String
)
