/*
 * Immutable record of one shop's entry in a transaction basket: its ShopBasket list, totals for
 * price, delivery fee, points and weight, and PriceCurrencies forms of price and fee.
 */
package com.weltario.weltario.main.data

data class ItemBasket(
    val user_id: Int,
    val delivery_fee: Float?,
    val shop_id: Int,
    val shop_total_item_price: Float,
    val shop_total_delivery_fee: Float,
    val shop_total_item_point: Int,
    val id: String,
    val shop_baskets: List<ShopBasket>,
    val transaction_id: Int,
    val shop_total_weight: Int,

    val shop_total_item_price_currency: PriceCurrencies,
    val shop_total_delivery_fee_currency: PriceCurrencies,
)
