/*
 * Serializable record pairing an itinerary_country_id with an order value and a MultipleLanguage
 * name.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataItinCountry(
        val itinerary_country_id: Int,
        val order: Int,
        val name: MultipleLanguage
) : Serializable
