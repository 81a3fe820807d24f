/*
 * Tracks a user's choice for one hotel service item: chosen option values, quantity, date and the
 * matching SKU. updateSkuSelection builds a SKU key from the selected options, looks it up in
 * availableSku and caps quantity at that SKU's quota. The price methods then read only
 * selectedSku, so they reflect the latest update.
 */
package com.weltario.weltario.shop.HotelService.data

import android.content.Context
import android.util.Log
import com.weltario.weltario.R
import com.weltario.weltario.utility.convertToUserCurrencyString
import java.util.Date

/**
 * selectedSku is recomputed only in updateSkuSelection, so writing to selectionMap directly leaves
 * it stale.
 */
class HotelServiceItemSelection(
    val itemId: Int = 0,
    var quantity: Int = 1,
    val selectionMap: MutableMap<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue> = mutableMapOf(),
    var selectedSku: HotelServiceItem.HotelServiceItemSku?,
    val availableSku: List<HotelServiceItem.HotelServiceItemSku>,
    val maxQuantity: Int = 9999,
    var date: Date?,
    val hotelService: HotelService
) {

    // -1 marks a missing or sold-out SKU
    private fun getUnitCash(): Float {
        // A null SKU also ends at -1, because both price lookups yield null.
        return if (selectedSku == null || (selectedSku?.quota != 0))
            selectedSku?.price_reduce ?: selectedSku?.price ?: -1.0f
        else -1.0f
    }

    fun getCashString(context: Context): String {
        val unitCash = getUnitCash()
        // Exact float matches pick the label: 0 shows the free text and -1 shows the sold-out
        // text.
        return when (unitCash) {
            0.0f -> context.getString(R.string.free)
            -1.0f -> context.getString(R.string.sold_out)
            else -> unitCash.convertToUserCurrencyString(hotelService.currency)
        }
    }

    fun getCashPreReduceString(): String? {
        // Returns the original price only when a nonzero reduced price exists, otherwise null.
        val preReduceCash = if (selectedSku?.price_reduce != null && selectedSku?.price_reduce != 0.0f) {
            selectedSku?.price
        } else null
        return preReduceCash?.let{
            it.convertToUserCurrencyString(hotelService.currency)
        }
    }

    fun updateSkuSelection(skuPair: Pair<HotelServiceItem.HotelServiceItemOption,
            HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>){
        // Setting an option again replaces its earlier value. For example, itemId 7 with option 3
        // set to value 12 and option 1 set to value 5 gives the key "7-1_5-3_12".
        this.selectionMap[skuPair.first] = skuPair.second
        // SKU key: itemId-optionId_valueId-optionId_valueId..., options ordered by id
        val selection = "${this.itemId.toString() }-"+selectionMap.keys.sortedBy{it.id }
            .map{"${it.id.toString()}_${selectionMap[it]!!.id.toString()}"}
            .joinToString("-")
        Log.d(this::class.java.simpleName, "update skuID "+ selection)
        // With no matching key, selectedSku becomes null, which reads as sold out.
        this.selectedSku = availableSku.firstOrNull { it.sku == selection }
        // Quantity 5 with quota 2 becomes 2, and a null SKU forces quantity to 0.
        if (this.quantity > (selectedSku?.quota ?: 0)){
            this.quantity = selectedSku?.quota ?: 0
        }
        Log.d(this::class.java.simpleName, "updated sku :"+ this.selectedSku)
    }
}
