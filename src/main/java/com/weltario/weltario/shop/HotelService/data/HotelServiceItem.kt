/*
 * Models a hotel service shop item with its purchasable SKUs and option values, and derives the
 * prices shown for it. getDefaultDisplaySku picks one SKU from the item's list, and the display
 * price, original price and discount methods read from that SKU. Amounts are converted through
 * getCashInUserCurrency or the currency helpers, using the parent hotel_service's currency. SKUs
 * link to option values either through their own nullable option list or by parsing the SKU string
 * in findItemOptionValueWithSkuId.
 */
package com.weltario.weltario.shop.HotelService.data

import android.util.Log
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.utility.convertToUserCurrency
import com.weltario.weltario.utility.convertToUserCurrencyString

data class HotelServiceItem(
    val number_of_review: Int,
    val hotel_service_category_id: Int,
    val stats: Stats,
    val tnc: MultipleLanguage,
    val tag2: MultipleLanguage?,
    val title: MultipleLanguage,
    val sales_volume: Int,
    val description: MultipleLanguage,
    val tag3: MultipleLanguage?,
    val tag1: MultipleLanguage?,
    val hotel_service_item_id: Int,
    val hotel_service_id: Int,
    val hotel_service_item_skus: List<HotelServiceItemSku>,
    val image_thumbnail_index: Int=0,
    val images: List<DataFile>,
    val has_calendar: Boolean,
    val is_pay_now: Boolean,
    val has_delivery: Boolean,
    val hotel_service_item_option_value_to_hotel_service_items: List<HotelServiceItemOption>,
    val hotel_service: HotelService,
    val id: Int,
    val review_score: Float ) {
    data class Stats(
        val wish: Int,
        val has_wished: Boolean
    )

    data class HotelServiceItemSku(
        val sku: String,
        val weight: Any,
        val width: Any,
        val price: Float,
        val title: MultipleLanguage,
        val quota: Int,
        val hotel_service_item_id: Int,
        val price_reduce: Float?,
        val length: Any,
        val is_default_price: Boolean,
        val images: Any,
        val height: Any,
        val id: Int,
        val hotel_service_item_option_value_to_hotel_service_items: List<HotelServiceItemOption>? //might be null
    ){

        /**
         * When the SKU's option list is null, the !! throws, the catch logs it and an empty list
         * is returned; options with no attached value are dropped by mapNotNull.
         */
        fun resolveToItemOptionValue():List<HotelServiceItemOption.HotelServiceItemOptionValue>{

            try{
                val result= hotel_service_item_option_value_to_hotel_service_items!!.mapNotNull { it.hotel_service_item_option_value }
                return result
            }catch(e:Exception){
                Log.e(this.javaClass.simpleName,"failed to extract sku option value e: $e")
                return emptyList()
            }



        }
    }

    data class HotelServiceItemOption(
        val ctime: Long,
        val title: MultipleLanguage,
        val deleted: Boolean,
        val hotel_service_id: Int,
        val order: Any,
        val mtime: Long,
        val hidden: Boolean,
        val id: Int,
        val hotel_service_item_option_values: List<HotelServiceItemOptionValue>,
        val hotel_service_item_option_value: HotelServiceItemOptionValue?,
    ){

        data class HotelServiceItemOptionValue(
            val title: MultipleLanguage,
            val deleted: Boolean,
            val order: Int,
            val mtime: Long,
            val hotel_service_item_option_id: Int,
            val hidden: Boolean,
            val id: Int
        )
        fun findItemOptionValueWithSkuId(skuId:String):HotelServiceItemOptionValue{
            //the sku id holds "-<optionId>_<valueId>" segments; pick the value id of this option
            val optionIdPattern = "-" + id + "_"
            val startOfSkuOptionValue = skuId.indexOf(optionIdPattern, 0)
            if (startOfSkuOptionValue == -1) {
                throw Exception("failed to find item option value id:$id skuId:$skuId ")
            }
            val seg = "-"

            /**
             * The value id runs to the next "-" or to the end of the string. For skuId
             * "12-3_7-5_9" and id 5, the pattern "-5_" starts at index 6 and no "-" follows index
             * 9, so the value id is "9".
             */
            val endOfSkuOptionValue =
                skuId.indexOf(seg, startOfSkuOptionValue + optionIdPattern.length).let {
                    if (it == -1) skuId.length
                    else it
                }
            val itemOptionValueId = skuId.substring(
                startOfSkuOptionValue + optionIdPattern.length, endOfSkuOptionValue
            )
            /**
             * A non-numeric segment makes toInt throw; a numeric id with no matching value in this
             * option reaches the exception below.
             */
            val itemOptValue = hotel_service_item_option_values.find { it.id == itemOptionValueId.toInt() }
            if (itemOptValue == null) {
                throw Exception("failed to find item option value id:$id skuId:$skuId ")
            }

            return itemOptValue
        }
    }

    /**
     * Picks the SKU with the lowest effective price, using price_reduce when present. A SKU
     * flagged is_default_price counts as Float.MIN_VALUE, the smallest positive float, so it beats
     * any larger price. The comparison is strict, so on a tie the earlier SKU is kept.
     */
    private fun getDefaultDisplaySku(): HotelServiceItemSku? {
        val sku:HotelServiceItemSku?=hotel_service_item_skus.let{ skus->
            if(skus.isNotEmpty()){
                val defaultIt:HotelServiceItemSku= skus.first()
                var lowestVal=if(defaultIt.is_default_price) Float.MIN_VALUE else defaultIt.price_reduce?:defaultIt.price
                // The fold starts from the first SKU, which compares equal to itself and stays.
                // With effective prices 80, 70 and then a default-price SKU, the third SKU is
                // returned.
                skus.fold(defaultIt){prev,item->
                    val itItemVal= if(item.is_default_price) Float.MIN_VALUE
                    else item.price_reduce?: item.price
                    if(lowestVal>itItemVal){
                        lowestVal=itItemVal
                        item
                    }else{
                        prev
                    }
                }

            }else{
                // An empty SKU list gives null, which each of the four display getters below
                // passes on.
                null
            }
        }
        return sku
    }

    fun getDefaultDisplayPriceStringInUserCurrency(): String? {
        val sku= getDefaultDisplaySku()
        // The converted integer amount is turned into plain text, with no currency formatting.
        if(sku!=null) return getCashInUserCurrency(sku).toString()
        return null
    }

    fun getDefaultDisplayPriceStringInUserCurrencyInt(): Int? {
        val sku= getDefaultDisplaySku()
        if(sku!=null) return getCashInUserCurrency(sku)
        return null
    }

    fun getDefaultOriginalPriceStringInUserCurrency(): String? {
        val sku= getDefaultDisplaySku()
        if(sku!=null){
            // An original price is only given when the chosen SKU has a reduced price.
            if(sku.price_reduce==null){
                return null
            }
            return sku.price.convertToUserCurrencyString(this.hotel_service.currency)
        }
        return null
    }

    fun getDefaultDisplayDiscountPercentage(): Int? {
        val sku= getDefaultDisplaySku()
        if(sku!=null){
            if(sku.price_reduce==null){
                return null
            }
            // The result is truncated toward zero: a price of 200 reduced to 150 gives 25.
            return ((sku.price-sku.price_reduce)/sku.price*100).toInt()
        }

        return null
    }

    /**
     * The effective unit price is multiplied by the quantity before conversion. For example, a
     * price_reduce of 12.5 and a quantity of 3 convert 37.5 from the hotel service's currency.
     */
    fun getCashInUserCurrency(sku: HotelServiceItemSku, quantity: Int = 1): Int =
        ((sku.price_reduce?:sku.price)*quantity).convertToUserCurrency(hotel_service.currency)
}
