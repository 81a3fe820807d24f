/*
 * Serializable category with two ids, a multilingual name and two optional images.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataCategory (
    val image:DataFile?,
    val category_id:Int,
    val id:Int,
    val name:MultipleLanguage,
    val image_itinerary:DataFile?
):Serializable
