/*
 * Carries integer cart ids and string hotel-service cart ids, each id wrapped in its own one-field
 * object.
 */
package com.weltario.weltario.shop.Dataclasses

data class TransactionParam (
    val cart_ids : List<CartId>,
    val hotel_service_cart_ids : List<HotelServiceCartId>)
{
    data class HotelServiceCartId(val hotel_service_cart_id : String)
    data class CartId(val cart_id : Int)
}
