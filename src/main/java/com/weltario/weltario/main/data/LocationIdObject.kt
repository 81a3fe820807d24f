/*
 * Single-field data class holding a location id string; it is not Serializable.
 */
package com.weltario.weltario.main.data

data class LocationIdObject (
    val location_id: String
)
