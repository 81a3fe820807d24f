/*
 * Models a cart response split into shop carts, each a shop id with its baskets, and a hotel cart
 * holding hotel service baskets. Shop baskets get their cash and point totals by handing their
 * SKU, price type and quantity to the item.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.shop.HotelService.data.HotelService
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem

data class CartReturn(val cart:List<Cart>,val hotel_cart: HotelCart) {

    data class HotelCart(val hotel_baskets:List<HotelServiceItemBasket>)

    /**
     * This class and ShopBasket are plain classes, not data classes, so equality, hashCode and
     * toString go by identity rather than field values.
     */
    class HotelServiceItemBasket(val hotel_service_item_sku: HotelServiceItem.HotelServiceItemSku, val hotel_service_item_sku_id:Int,
                                 val hotel_service_item_id:Int, val hotel_service_item: HotelServiceItem, val user_note:String?,
    val id:String,val quantity:Int,val hotel_service: HotelService,val calendar:String?)

    data class Cart(val shop_baskets:List<ShopBasket>,val shop_id:Int) {

        class ShopBasket(val item: ShopItem, val shop:Shop, val sku_id:Int,
                         val user_id:Int, val ctime:Long, val price_type:PRICE_TYPE,
                         val item_sku: ShopItem.ItemSku,
                         val shop_id:Int, val mtime:Long, val item_id:Int, val calendar:String?, val id:Int,
        val quantity:Int) {

            fun getCashInUserCurrency(): Int = item.getCashInUserCurrency(item_sku,price_type,quantity)
            fun getPoint() : Int = item.getPoint(item_sku,price_type,quantity)

            /**
             * Joins the active currency code, a space and the cash amount; the code is read on
             * each call, not stored in the basket.
             */
            fun getCashStringInUserCurrency():String = WeltarioPreferenceManager.activeCurrencyCode + " " + getCashInUserCurrency()
            fun getPointString():String = item.getPoint(item_sku,price_type,quantity).toString()
        }
    }
}
