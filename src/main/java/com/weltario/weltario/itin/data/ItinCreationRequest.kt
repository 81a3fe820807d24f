/*
 * Plain data for creating an itinerary: traveler counts by age group, trip dates, name,
 * description, city, optional post, expenditure and media, plus days, each a list of stops.
 * ClonedFrom, when present, holds the id of the itinerary being copied.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataVideo

data class ItinCreationRequest(
    val adult: Int,
    val arrival_date: String,
    val child: Int,
    val cloned_from: ClonedFrom?,
    val days: List<Day>,
    val departure_date: String,
    val description: String,
    val name: String,
    val senior:Int,
    val post_id:Int?,
    val expenditure:Int?,
    val city_id: String,
    val images:List<DataFile>?,
    val video:DataVideo?
) {

    data class Day(
        val locations: List<Location>
    ) {

        /**
         * One stop: its arrival time, custom stay and travel durations in minutes, travel mode,
         * media, and a start-time clash flag.
         */
        data class Location(
            val arrival_time: ItinArrivalTimeData,
            val custom_description: String?,
            val custom_duration: ItinDurationData,
            val location_id: String,
            val post_id: Int?,
            val transportation_duration: ItinDurationData,
            val travel_mode: String,
            val images: List<DataFile>?,
            val video: DataVideo?,
            val is_start_time_clash:Boolean
        )
    }

    data class ClonedFrom(
        val itinerary_id: String
    )
}
