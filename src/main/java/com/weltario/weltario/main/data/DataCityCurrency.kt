/*
 * Pairs a currency id with its symbol; it is Serializable so a DataCity holding it can be
 * serialized.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataCityCurrency(
    val id: String,
    val symbol: String
):Serializable
