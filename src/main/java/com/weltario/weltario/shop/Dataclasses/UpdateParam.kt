/*
 * Nests address fields under delivery.address; the Address fields are var and nullable, so they
 * can be set after construction.
 */
package com.weltario.weltario.shop.Dataclasses

data class UpdateParam (val delivery: Delivery)
{
    data class Delivery(val address: Address)
    data class Address(var address: String?, var city_id: String?, var email: String?, var name: String?, var phone: String?)
}
