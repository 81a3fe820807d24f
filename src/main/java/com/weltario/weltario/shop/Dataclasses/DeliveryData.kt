/*
 * Records one item's delivery method plus optional vending machine or pickup-location ids.
 */
package com.weltario.weltario.shop.Dataclasses

data class DeliveryData (
    val deliverWay: DELIVERY_METHOD,
    val vendingMachineId: Int?,
    val itemId: String,
    var self_pickup_location_id: Int?
)
