/*
 * Wraps a list of cart entries to delete, each identified by an integer cart_id.
 */
package com.weltario.weltario.shop.Dataclasses

data class CartItemDelectParam(val cart_ids: List<CartItemDeleteId>){
    data class CartItemDeleteId(val cart_id: Int)
}
