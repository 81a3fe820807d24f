/*
 * Pairs an id string with a DataCity value as a data class.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.DataCity

data class ShopFeatureCity(
    val id: String,
    val city: DataCity
)
