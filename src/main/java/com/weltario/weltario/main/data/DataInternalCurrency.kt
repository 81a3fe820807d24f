/*
 * Pairs a tag string with an integer nameID and can be passed through Java serialization.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataInternalCurrency(
    val tag: String,
    val nameID: Int
): Serializable
