/*
 * Holds one city as an immutable Serializable record, so each non-null property type must also be
 * serializable; image, stats, country, banner and the day count may be null.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataCity(
    val city_id: String,
    val image: DataFile?,
    val id: String,
    val country_id: String,
    val currency: DataCityCurrency,
    val stats: DataStats?,
    val country: DataCountry?,
    val banner: DataBanner?,
    val recommend_month_content: MultipleLanguage,
    val suggested_number_of_day: Int?,
    val name: MultipleLanguage
) : Serializable
