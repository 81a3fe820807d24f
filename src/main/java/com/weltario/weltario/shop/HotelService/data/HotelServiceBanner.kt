/*
 * Describes a banner linked to a hotel service category and an object id, with a multilingual
 * image and an optional url.
 */
package com.weltario.weltario.shop.HotelService.data

import com.weltario.weltario.shop.Dataclasses.MultiLangugeImage

data class HotelServiceBanner(
    val hotel_service_category_id: Int,
    val ctime: Long,
    val obj_id: Int,
    val url: String?,  // the url might be null
    val image: MultiLangugeImage,
    val banner_type: Int,
    val mtime: Long,
    val id: Int
)
