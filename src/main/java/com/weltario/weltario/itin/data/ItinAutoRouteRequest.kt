/*
 * Holds request data: a list of days, each listing locations by a required id with an optional
 * arrival time, durations and travel mode, plus optional dates, mode, target day and city.
 */
package com.weltario.weltario.itin.data

data class ItinAutoRouteRequest(
		val arrival_date: String? = null,
		val auto_plan_mode: Int? = null,
		val days: List<Day>,
		val departure_date: String? = null,
		val target_day: Int? = null,
		val is_init: Boolean = false,
		val city_id: String? = null
) {
	data class Day(val locations: List<Location>) {
		data class Location(
				val arrival_time: ItinArrivalTimeData? = null,
				val custom_duration: ItinDurationData? = null,
				val location_id: String,
				val transportation_duration: ItinDurationData? = null,
				val travel_mode: String? = null
		)
	}
}
