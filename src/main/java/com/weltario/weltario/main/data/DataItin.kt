/*
 * Serializable record with nullable adult, child and senior counts, optional arrival and departure
 * dates, and an optional city and city_id.
 */
package com.weltario.weltario.main.data

import java.io.Serializable
import java.util.Date

/**
 * Only days must be non-null; every other field accepts null, and the counts and city_id can be
 * reassigned after construction.
 */
data class DataItin(var adult: Int?, var child: Int?, var senior: Int?, val arrival_date: Date?, val departure_date: Date?, val description: String?, var city_id: String?, val city: DataCity?, val days: List<DataItinDay>, val internalSavedLocationsList: MutableList<DataUserItinLocation>?) : Serializable
