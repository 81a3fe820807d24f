/*
 * Wraps a list of hotel service cart entries to delete, each identified by a string id.
 */
package com.weltario.weltario.shop.Dataclasses

data class CartHotelItemDeleteParam(val hotel_service_cart_ids: List<CartHotelItemDeleteId>){
    data class CartHotelItemDeleteId(val hotel_service_cart_id: String)
}
