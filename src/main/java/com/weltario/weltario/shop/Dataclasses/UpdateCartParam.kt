/*
 * Cart update fields; each is nullable and defaults to null, so any subset can be given.
 */
package com.weltario.weltario.shop.Dataclasses

data class UpdateCartParam (val calendar: String? = null, val price_type: Int?  = null, val quantity: Int?  = null, val sku_id: Int?  = null)
