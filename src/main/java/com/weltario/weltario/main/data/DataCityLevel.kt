/*
 * Describes a city level that can nest, with children holding further DataCityLevel nodes to form
 * a tree; city, city_id, parent_id and children may all be null.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataCityLevel(
    val name: MultipleLanguage,
    val city_id: String?,
    val city: DataCity?,
    val image: DataFile?,
    val id: String,
    val parent_id: String?,
    val order: Int,
    val children: List<DataCityLevel>?
):Serializable
