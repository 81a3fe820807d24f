/*
 * Pairs a delivery method string with an optional self-pickup location id.
 */
package com.weltario.weltario.shop.Dataclasses

data class DeliveryParam(
    val delivery_method: String,
    val self_pickup_location_id: Int?
)
