/*
 * Hotel search response built on ReturnQuery, passing cursor, results and count to the superclass
 * and null as its fourth argument.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.main.data.ReturnQuery

class HotelReturquery
    (val date : Date,
     cursor: Int,
     val days: Int,
     num_returned: Int,
     results: List<Hotel>) : ReturnQuery<Hotel>(cursor, results, num_returned, null) {
    data class Date(val start: Long, val end: Long)
}
