/*
 * Sets the wish flag on the held shop item's stats and returns that same item, changed in place.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.shop.Dataclasses.ShopItem

import io.reactivex.functions.Function

class ItemWishedMapper(private val data: ShopItem) : Function<Boolean, ShopItem> {
    override fun apply(hasWished: Boolean): ShopItem {
        data.stats.has_wished = hasWished
        return data
    }
}
