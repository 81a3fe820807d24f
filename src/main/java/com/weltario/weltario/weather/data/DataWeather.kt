/*
 * Immutable weather snapshot for one city: current and today's temperatures, a condition id, local
 * time, coordinates and a list of daily entries.
 */
package com.weltario.weltario.weather.data

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import java.util.Date

data class DataWeather(
    val image: DataFile?,
    val image_with_bg: DataFile?,
    val city: DataCity,
    val city_id: String,
    val current_temp: Float,
    val today_temp_max: Float,
    val today_temp_min: Float,
    val current_weather_id: Int,
    val local_time: Date,
    val lat: Float,
    val lng: Float,
    val daily: List<DataWeatherDaily>
)
