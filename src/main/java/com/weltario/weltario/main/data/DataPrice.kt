/*
 * Serializable price record in which only price and point can change after creation.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataPrice (
    val price_id: String,
    val currency: String,
    var price: Int,
    val id: String,
    var point: Int
): Serializable
