/*
 * Lists the four ways an order can be delivered or collected.
 */
package com.weltario.weltario.shop.Dataclasses

enum class DELIVERY_METHOD {

    TO_DOOR,
    VENDING_MACHINE,
    SELF_PICKUP,
    ETICKET



}
