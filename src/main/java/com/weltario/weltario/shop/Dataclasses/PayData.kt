/*
 * Groups payment amounts in the user's currency with points, quantity and a select-all flag.
 */
package com.weltario.weltario.shop.Dataclasses

data class PayData(
    val hotelCashInUserCurrency: Float?,
    val cashInUserCurrency: Float,
    val point: Int,
    val quantity: Int,
    var isAllSelected: Boolean = false,

)
