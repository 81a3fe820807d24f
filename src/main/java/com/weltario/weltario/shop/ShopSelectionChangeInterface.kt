/*
 * Listener for a shop item selection screen, told when the SKU value, pay option, quantity or date
 * changes.
 */
package com.weltario.weltario.shop

import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection
import java.util.Date

interface ShopSelectionChangeInterface {
    fun skuChange(skuPair: Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>)
    fun payOptionClick(currentPayWith: ShopItemSelection.PayWith, selection: ShopItemSelection)
    fun addQuantity()
    fun minusQuantity()
    fun dateChange(currentDate: Date)
}
