/*
 * Represents one basket line: an item and its chosen SKU with quantity, unit price, unit points,
 * price type and currency. A delivery method string is mapped to an enum.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.shop.Dataclasses.DELIVERY_METHOD
import com.weltario.weltario.shop.Dataclasses.PRICE_TYPE
import com.weltario.weltario.shop.Dataclasses.ShopItem

class ShopBasket(
    val sku_id: Int,
    val calendar: String,
    val delivery_method: String,
    val id: String,
    val item: ShopItem,
    val vending_machine_id: Int?,
    val self_pickup_location_id: Int?,
    val unit_price: Float,
    val unit_point: Int,
    val price_type: PRICE_TYPE,
    val item_sku: ShopItem.ItemSku,
    val quantity: Int,
    val already_review: Boolean,
    val transaction_shop_id: String?,
    val unit_price_currency: PriceCurrencies
    ) {
    /**
     * Only these four strings map to an enum, for example "to-door" gives TO_DOOR. Any other
     * string gives null, so callers must handle that case.
     */
    val deliveryEnum: DELIVERY_METHOD? get() = when(delivery_method){
        "vending-machine" -> DELIVERY_METHOD.VENDING_MACHINE
        "to-door" -> DELIVERY_METHOD.TO_DOOR
        "self-pickup" -> DELIVERY_METHOD.SELF_PICKUP
        "eticket" -> DELIVERY_METHOD.ETICKET
        else -> null
    }

}
