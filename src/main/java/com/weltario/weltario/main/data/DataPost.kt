/*
 * Holds one post with localized title and content, author, location and stats; video, color, shop
 * items, images and video background image may be null.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.shop.Dataclasses.ShopItem
import java.io.Serializable
import java.util.Date

data class DataPost(val stats: DataPostStats, val point: Int, val title: MultipleLanguage, val content: MultipleLanguage, val post_id: Int, val video: DataVideo?, val user: DataUser, val color: String?, val items: List<ShopItem>?, val mtime: Date, val images: List<DataFile>?, val location: DataLocation, val video_background_image : DataFile?) : Serializable
