/*
 * Pairs a check-in id, kept as a string, with a session value.
 */
package com.weltario.weltario.shop.HotelService.data

data class HotelCheckInQRCodeRequest(
    val hotel_service_check_in_id: String,
    val session: String
)
