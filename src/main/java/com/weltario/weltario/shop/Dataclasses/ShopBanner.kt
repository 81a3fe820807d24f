package com.weltario.weltario.shop.Dataclasses

/**
 * A banner always has an image, while url and obj_id may be absent.
 */
class ShopBanner(
    /**
     * The URL of banner.
     */
    val url: String?,
    /**
     * The image of banner.
     */
    val image: MultiLangugeImage,
    /**
     * The banner type.
     */
    val banner_type: Int,
    /**
     * The object ID.
     */
    val obj_id: Int?
)
{

}
