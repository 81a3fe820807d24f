/*
 * Callbacks for a hotel service selection screen, reporting a chosen option and value pair, a new
 * date, and quantity steps.
 */
package com.weltario.weltario.shop.HotelService

import com.weltario.weltario.shop.HotelService.data.HotelServiceItem

import java.util.Date

interface HotelServiceSelectionChangeInterface {
    fun skuChange(skuPair: Pair<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>)
    fun dateChange(currentDate: Date)
    fun addQuantity()
    fun minusQuantity()
}
