/*
 * Describes one itinerary stop: its location, custom and transport durations, transit mode,
 * optional arrival time, post and media, and a start-time clash flag.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.itin.data.ItinArrivalTimeData
import com.weltario.weltario.itin.data.ItinDurationData
import com.weltario.weltario.itin.data.ItinMainChaingData
import java.io.Serializable

/**
 * Only video defaults to null, so every other field, nullable or not, must be passed.
 */
data class DataUserItinLocation(
    val location: DataLocation,
    val customeDuration: ItinDurationData,
    val transportation_duration: ItinDurationData,
    val travel_mode: ItinMainChaingData.TRANSIT_METHOD,
    val arrival_time: ItinArrivalTimeData?,
    val custom_description: String?,
    val description: MultipleLanguage,
    val post_id: Int?,
    val post: DataPost?,
    val video: DataVideo?=null,
    val images: List<DataFile>?,
    val is_start_time_clash: Boolean
) : Serializable
