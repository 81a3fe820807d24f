/*
 * Plain latitude and longitude pair used to target map zooms.
 */
package com.weltario.weltario.map

data class LatLng(
        val lat: Double,
        val lng: Double
)
