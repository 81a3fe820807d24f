/*
 * One day's entry in a forecast list: the day's temperature range, optional images and date.
 */
package com.weltario.weltario.weather.data

import com.weltario.weltario.main.data.DataFile
import java.util.Date

data class DataWeatherDaily(
    val temp_max: Float,
    val temp_min: Float,
    val image: DataFile?,
    val image_with_bg: DataFile?,
    val dt: Date
)
