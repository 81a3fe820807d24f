/*
 * Describes an item to add to a cart, with a quantity and a nullable calendar and SKU id;
 * user_note is empty unless given.
 */
package com.weltario.weltario.shop.HotelService.data

data class HotelServiceCartRequest(
    val calendar: String?,
    val hotel_service_item_sku_id: Int?,
    val quantity: Int,
    val user_note: String = ""
)
