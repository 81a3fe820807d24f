/*
 * Immutable order string with two integer ids, resID and nameID.
 */
package com.weltario.weltario.main.data

data class DataInternalPriceOrder(
    val order: String,
    val resID: Int,
    val nameID: Int
)
