/*
 * Describes one hotel service with its city, multilingual name, description and images, currency,
 * time zone id and a flag for showing the shop category.
 */
package com.weltario.weltario.shop.HotelService.data

import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.shop.Dataclasses.MultiLangugeImage

import java.util.Currency

/**
 * ctime, order, mtime and location_id are typed Any, so callers must check or cast their runtime
 * type before using them.
 */
data class HotelService(
    val city: DataCity,
    val ctime: Any,
    val name: MultipleLanguage,
    val city_id: String,
    val description: MultipleLanguage,
    val timezone_zone_id: Int,
    val order: Any,
    val currency: Currency,
    val mtime: Any,
    val images: MultiLangugeImage,
    val location_id: Any,
    val id: Int,
    val show_shop_category: Boolean,
)
