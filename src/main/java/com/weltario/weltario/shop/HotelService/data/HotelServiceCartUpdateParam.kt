/*
 * Holds the fields for a cart update. Each field defaults to null, so a caller can set any subset
 * of them.
 */
package com.weltario.weltario.shop.HotelService.data

data class HotelServiceCartUpdateParam(
        val calendar: String? = null,
        val quantity: Int? = null,
        val hotel_service_item_sku_id: Int? = null,
        val user_note:String?=null
)
