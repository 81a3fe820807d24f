/*
 * Serializable record of one location that bundles contact details, album and image, category,
 * stats, localized name, address and description, tags and lat/lng coordinates. Nested
 * DataLocatStats and DataLocationTypeTag values are Serializable too.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

/**
 * Only name, location_address, description, tags, city_id, category_id, location_id, lat, lng and
 * suggested_duration are non-null. Since opening alone has a default, every other argument must be
 * passed, even when it is null.
 */
data class DataLocation( val city: DataCity?, val website: String?, val phone: String?, val email: String?,
                         val album: List<DataFile>?, val category: DataCategory?,
                         val stats: DataLocatStats?,
                         val name: MultipleLanguage, val opening: DataOpenings? = null,
                          val address: MultiLangAddress?,
                         val location_address: MultipleLanguage,
                         val city_id: String, val country: DataCountry?,
                         val image: DataFile?, val country_id: String?,  val suggested_duration: Int,
                         val lat: Double,
                         val lng: Double, val tags: List<DataLocationTypeTag>,
                         val category_id: String,
                         val location_id: String,  val price_range: Int?, val description : MultipleLanguage): Serializable
