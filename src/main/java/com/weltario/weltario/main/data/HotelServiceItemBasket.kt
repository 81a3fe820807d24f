/*
 * Immutable record of one hotel service entry in a transaction basket, holding the HotelService
 * with its id, its line items, a user note, and a total price with two PriceCurrencies forms.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.shop.HotelService.data.HotelService

data class HotelServiceItemBasket(
    val hotel_service: HotelService,
    val hotel_service_id: Int,
    val id: String,
    val transaction_hotel_service_items: List<TransactionHotelServiceItem>,
    val transaction_hotel_service_total_item_price: Float,
    val transaction_id: Int,
    val user_id: Int,
    val user_note: String,

    val transaction_hotel_service_total_item_price_currency: PriceCurrencies,
    val transaction_hotel_service_total_item_price_bill_currency: PriceCurrencies,
)
