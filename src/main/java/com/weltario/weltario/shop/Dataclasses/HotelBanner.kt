/*
 * Holds a banner's type, localized image, and optional object id and URL.
 */
package com.weltario.weltario.shop.Dataclasses

data class HotelBanner (

    val obj_id: Int?,
    val url: String?,
    val banner_type: Int,
    val banner: MultiLangugeImage,
    val id: Int

)
