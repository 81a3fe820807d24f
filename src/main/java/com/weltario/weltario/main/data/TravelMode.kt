/*
 * Bundles two drawable ids and a string id, all Ints, with one TravelModeMethod.
 */
package com.weltario.weltario.main.data

data class TravelMode(val travel_mode_drawable_id: Int,val travel_mode_large_drawable_id: Int, val travel_mode_string_id: Int, val travel_mode: TravelModeMethod)
