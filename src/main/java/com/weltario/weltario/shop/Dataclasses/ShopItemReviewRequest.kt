/*
 * Holds a review for one transaction item: title, description, language, an integer item_point and
 * an optional list of image files.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.DataFile

data class ShopItemReviewRequest(
    val description: String,
    val images: List<DataFile>?,
    val item_point: Int,
    val language: String,
    val title: String,
    val transaction_item_id: String
)
