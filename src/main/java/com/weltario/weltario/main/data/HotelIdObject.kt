/*
 * Immutable pairing of a location id string with a night count.
 */
package com.weltario.weltario.main.data

data class HotelIdObject(val location_id: String, val number_of_night: Int) {
}
