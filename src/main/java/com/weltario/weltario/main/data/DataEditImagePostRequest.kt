/*
 * Every field is nullable and defaults to null, so a caller can build an edit request that sets
 * only the fields it fills in.
 */
package com.weltario.weltario.main.data

data class DataEditImagePostRequest(
    val content: String? = null,
    val locale: String? = null,
    val location_id: String? = null,
    val suggested_location: String? = null,
    val title: String? = null,
    val images: List<DataFile>? = null,
    val place_id: String? = null
)
