/*
 * Keyword search result grouping hotels, cities and Poi entries, each list nullable.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.main.data.DataCity

data class HotelKeyWordReturn(
        val hotels: List<Hotel>?,
        val cities: List<DataCity>?,
        val poi: List<Poi>?
)
