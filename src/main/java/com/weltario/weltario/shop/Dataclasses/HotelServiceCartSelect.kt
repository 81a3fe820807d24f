/*
 * Wraps one hotel-service basket line with its option values and display flags, and works out the
 * line total in the user's active currency.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.utility.convertToUserCurrency

class HotelServiceCartSelect(
    var selected: Boolean = false,
    var basket: CartReturn.HotelServiceItemBasket,
    var shouldShowName: Boolean = false,
    val optionList: List<HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>,
    var shouldShowEnd: Boolean  = false
) {


    val cashInUserCurrency : Int
        get() {
            // A non-null reduced price replaces the list price; e.g. a reduced price of 80 with
            // quantity 2 gives 160, which is then converted from the service's currency.
            val price = basket.hotel_service_item_sku.price_reduce?.toFloat() ?: basket.hotel_service_item_sku.price
            return (price * basket.quantity).convertToUserCurrency(basket.hotel_service.currency)
        }

    val cashString : String
        get() = "${WeltarioPreferenceManager.activeCurrencyCode} $cashInUserCurrency"


}
