/*
 * Holds a localized name and page string plus nullable ids, currency code and city, any of which
 * may be absent.
 */
package com.weltario.weltario.main.data

data class PopularSearch(
        val name: MultipleLanguage,
        val page: String,
        val city_id: String?,
        val itinerary_id: Int?,
        val itinerary_tag_id: Int?,
        val post_id: Int?,
        val plan_id: Int?,
        val currency_id: String?,
        val city: DataCity?
)
