/*
 * Holds one shop item as parsed data, with nested types for wish stats, option groups and their
 * values, and SKUs, and works out prices from the SKUs. The pricing methods first choose a display
 * SKU from item_skus, then turn its cash price into the user's currency using shop.currency. They
 * use !! on item_skus, shop and shop.currency, so these must be non-null before any price method
 * is called.
 */
package com.weltario.weltario.shop.Dataclasses

import android.util.Log
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.utility.convertToUserCurrency
import com.weltario.weltario.utility.convertToUserCurrencyString

class ShopItem(
    val is_min_price_guarantee: Boolean,
    val is_7_day_return_guarantee: Boolean,
    val delivery_fee: Int,
    val brand_id: Int,
    val shop_id: Int,
    val order_global: Boolean,
    val images: List<DataFile>,
    val has_calendar: Boolean,
    val id: Int,
    val is_vending_machine: Boolean,
    val is_authorised_goods: Boolean,
    val stats: Stats,
    val delivery_vending_machine: Boolean,
    val title: MultipleLanguage,
    val image_thumbnail_index: Int = 0,
    val description: MultipleLanguage?,
    val brand: Brand?,
    val item_id: Int,
    val vending_machine_product_id: Int?,
    val review_score: Float?,
    val item_option_value_to_items: List<ItemOption>,
    val shop_category_id: Int,
    val wish: Int,
    val delivery_eticket: Boolean,
    val delivery_to_door: Boolean,
    val item_skus: List<ItemSku>,
    val tnc: MultipleLanguage?,
    val sales_volume: Int?,
    val delivery_self_pickup: Boolean,
    val number_of_review: Int?,
    val shop: Shop?,
    val tag1: MultipleLanguage?,
    val tag2: MultipleLanguage?,
    val tag3: MultipleLanguage?,
    val type: String?,
    val url: String?,
    val itinerary_id: Int?
) {
    /**
     * has_wished is a var, so the wished state can change after parsing while wish stays fixed.
     */
    data class Stats(val wish: Int, var has_wished: Boolean)
    class ItemOption(
        val item_option_values: List<ItemOptionValue>,
        val item_option_value: ItemOptionValue?,
        val ctime: Any,
        val title: MultipleLanguage,
        val order: Any,
        val mtime: Any,
        val hidden: Boolean,
        val id: Int
    ) {
         data class ItemOptionValue(
            val ctime: Any,
            val title: MultipleLanguage,
            val order: Any,
            val mtime: Any,
            val hidden: Boolean,
            val id: Int
        )

        /**
         * Throws when the key is missing, when the text after it is not an integer, or when no
         * value in item_option_values has that id. For option id 3 and skuId "12-3_45-7_8", the
         * key "-3_" is found at index 2, the next "-" is at 7, so "45" is read and value 45 is
         * looked up.
         */
        fun findItemOptionValueWithSkuId(skuId: String): ItemOptionValue {
            //the sku id holds this option's value id after "-<optionId>_", up to the next "-"
            val key = "-${id}_"

            val startIndex = skuId.indexOf(key)
            if(startIndex == -1){
                throw Exception("failed to find item option value id:${id} skuId:${skuId} ")
            }
            var endIndex = skuId.indexOf("-", startIndex + key.length)
            /**
             * The last segment has no trailing "-", so the value runs to the end of the string.
             */
            if (endIndex == -1) {
                endIndex = skuId.length
            }
            val value = skuId.substring(startIndex + key.length, endIndex)
            return item_option_values.find { it.id == value.toInt()} ?: throw Exception("failed to find item option value id:${id} skuId:${skuId} ")

        }

    }

    enum class ITEM_TYPE{
        DEFAULT, URL
    }


    val itemType: ITEM_TYPE
    get(){
        // Only the exact string "url" gives URL; null or any other text gives DEFAULT.
        if(type == "url"){
            return ITEM_TYPE.URL
        }
        return ITEM_TYPE.DEFAULT
    }

    class ItemSku(
        val id: Int,
        val sku: String,

        val weight: Int,
        val point: Int,
        val price: Float,
        val title: MultipleLanguage,
        val quota: Int,
        val point_only: Int?,
        val images: List<DataFile>,

        val length: Int?,
        val width: Int?,
        val height: Int?,
        val is_default_price: Boolean,
        val price_reduce: Float?,
        val price_with_point: Float?,
        val item_option_value_to_items: List<ItemOption>?

    ){
        fun resolveToItemOptionValue(): List<ItemOption.ItemOptionValue>{
            try{
                // A null list makes !! throw, which is caught, logged and turned into an empty
                // list; options with no chosen value are dropped.
                return item_option_value_to_items!!.mapNotNull{it.item_option_value}
            }catch (e: Exception){
                Log.e(javaClass.simpleName, "failed to extract sku option value e: ${e}")
                return emptyList()
            }
        }
    }

    //the default-price sku wins, otherwise the cheapest one
    private fun getDefaultDisplaySku(): ItemSku?{
        // A default-price SKU scores Float.MIN_VALUE, so it ranks below any SKU with a positive
        // price; other SKUs are ranked by reduced price, else price. An empty list gives null.
        return item_skus!!.minByOrNull {
            if(it.is_default_price){
                return@minByOrNull Float.MIN_VALUE
            }
            return@minByOrNull it.price_reduce ?: it.price
        }
    }
    fun getDefaultDisplayPriceStringInUserCurrency(priceType: PRICE_TYPE = PRICE_TYPE.CASH): String?{
        val sku = getDefaultDisplaySku()
        return sku?.let{
            // The text is the whole-number result of the currency conversion; there is no SKU, so
            // the result is null.
            getCashInUserCurrency(it, priceType).toString()
        }
    }

    fun getDefaultOriginalPriceStringInUserCurrency(): String? {
        val sku = getDefaultDisplaySku()
            if(sku != null){
                // The original price is shown only when the SKU has a reduced price; otherwise
                // there is nothing struck through, so null is returned.
                sku.price_reduce ?: return null
                return sku.price.convertToUserCurrencyString(shop!!.currency!!)
            }else{
                return null
            }

    }

    fun getDefaultDisplayDiscountPercentage(): Int? {
        val sku = getDefaultDisplaySku()
        if(sku != null){
            val discount = sku.price_reduce ?: return null
            // price_reduce is the reduced price, so for price 200 and price_reduce 150 this gives
            // (200 - 150) / 200 * 100 = 25. toInt cuts off any fraction.
            return ((sku.price - discount)/sku.price * 100).toInt()
        }else{
            return null
        }
    }


    fun getCashInUserCurrency(sku: ItemSku, priceType: PRICE_TYPE, quantity: Int = 1): Int{
        return (when(priceType){
            // For price_reduce 12.5 and quantity 2, 25.0 is passed to the currency conversion.
            PRICE_TYPE.CASH -> (sku.price_reduce ?: sku.price) * quantity
            PRICE_TYPE.CASH_POINT -> (sku.price_with_point ?: 0.0f) * quantity
            // Point-only purchases cost no cash, so zero is converted.
            PRICE_TYPE.POINT_ONY -> 0.0f
        }).convertToUserCurrency(shop!!.currency!!)
    }

    /**
     * Gives the points part of the price, matching getCashInUserCurrency for the same priceType.
     * For POINT_ONY with point_only 300 and quantity 2, this gives 600; a missing point_only
     * counts as 0.
     */
    fun getPoint(sku: ItemSku, priceType: PRICE_TYPE, quantity: Int = 1): Int{
        return when(priceType){
            PRICE_TYPE.CASH -> 0
            PRICE_TYPE.CASH_POINT -> sku.point * quantity
            PRICE_TYPE.POINT_ONY -> (sku.point_only ?: 0) *  quantity
        }
    }

}
