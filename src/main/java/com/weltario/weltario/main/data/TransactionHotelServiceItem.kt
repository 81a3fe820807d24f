/*
 * Holds one hotel-service line of a transaction as an immutable data class. It carries the service
 * item and its SKU, price, currency, quantity, creation and modification times, and a raw status
 * string. getStatusEnum turns that status string into a typed status value.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.shop.HotelService.data.HotelServiceItem

data class TransactionHotelServiceItem(
     val already_review: Boolean,
     val calendar: Any,
     val ctime: Long,
     val currency: String,
     val delivery_method: String,
     val hotel_service_item: HotelServiceItem,
     val hotel_service_item_id: Int,
     val hotel_service_item_properties: Any,
     val hotel_service_item_sku: HotelServiceItem.HotelServiceItemSku,
     val hotel_service_item_sku_id: Int,
     val hotel_service_note: Any,
     val id: String,
     val mtime: Long,
     val price_type: Int,
     val quantity: Int,
     val sku: String,
     val status: String,
     val transaction_hotel_service_id: String,
     val transaction_hotel_service_item_id: String,
     val transaction_id: Int,
     val unit_point: Any,
     val unit_price: Float,
     val user_note: String,
     val unit_price_currency: PriceCurrencies
) {
    fun getStatusEnum(): TransactionHotelServiceItemStaus? {
        // Matching is exact and case-sensitive: "cancel" maps to CANCEL, but "Cancel",
        // "cancelled", an empty string or any unlisted value returns null, so callers must handle
        // a missing status.
        return when (status) {
            "received" -> TransactionHotelServiceItemStaus.RECEIVED
            "accepted" -> TransactionHotelServiceItemStaus.ACCEPTED
            "completed" -> TransactionHotelServiceItemStaus.COMPLETED
            "rejected" -> TransactionHotelServiceItemStaus.REJECTED
            "cancel" -> TransactionHotelServiceItemStaus.CANCEL
            else -> null
        }
    }
}
