/*
 * Models a request: days of location ids plus arrival and departure date strings.
 */
package com.weltario.weltario.itin.data

class ItinRequest(val days : List<ItinDays>, val arrival_date : String, val departure_date : String) {

    class ItinDays(val locations : List<ItinDayLocationId>) {

        class ItinDayLocationId(val location_id : String)

    }

}
