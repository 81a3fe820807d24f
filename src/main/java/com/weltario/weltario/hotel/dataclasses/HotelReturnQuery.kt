/*
 * Paged hotel search response with start and end times as Longs, a cursor, a day count and the
 * returned hotels.
 */
package com.weltario.weltario.hotel.dataclasses

data class HotelReturnQuery(
    val date: Date,
    val cursor: Int,
    val days: Int,
    val num_returned: Int,
    val results: List<Hotel>
) {
    data class Date(
        val start: Long,
        val end: Long
    )
}
