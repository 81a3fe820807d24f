/*
 * Groups a list of DataCity under an itinerary_country_id, an order value and a MultipleLanguage
 * name.
 */
package com.weltario.weltario.main.data

data class DataItinCites(val itinerary_country_id: Int, val cities: List<DataCity>, val order: Int, val name: MultipleLanguage)
