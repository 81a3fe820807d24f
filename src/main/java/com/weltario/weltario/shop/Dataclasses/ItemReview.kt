/*
 * Carries one review of an item: its author, title, text, optional images and an integer point
 * score.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataUser

class ItemReview(
    val user_id: Int,
    val user: DataUser,
    val title: String,
    val description: String,
    val images: List<DataFile>?,
    val item_point: Int
)
