/*
 * Models a hotel service category as a tree. Each node lists children of its own type, plus
 * banners, an optional image and a MultipleLanguage name.
 */
package com.weltario.weltario.shop.HotelService.data

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

data class HotelServiceCategory(
        val hotel_service_category_banner: List<HotelServiceBanner>,
        val image: DataFile?,
        val layout_id: Int,
        val children: List<HotelServiceCategory>,
        val hotel_service_id: Int,
        val id: Int,
        val parent_id: Any,
        val name: MultipleLanguage
)
