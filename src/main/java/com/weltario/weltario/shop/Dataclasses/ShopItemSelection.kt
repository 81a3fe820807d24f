/*
 * Tracks a shopper's choice for one shop item: the chosen option values, the matching sku,
 * quantity, payment mode and date, and turns them into display prices. updateSkuSelection records
 * one option value, rebuilds the sku key, looks it up in availableSku, then adjusts payWith and
 * quantity to fit the new sku. The price and label getters all read selectedSku and payWith, so
 * they show whatever the last update left there. Cash amounts use -1 as a sold-out marker that
 * getCashString turns into text. Currency formatting needs shop.currency to be non-null.
 */
package com.weltario.weltario.shop.Dataclasses

import android.content.Context
import android.util.Log
import com.weltario.weltario.R
import com.weltario.weltario.utility.convertToUserCurrencyString
import com.weltario.weltario.utility.convertToUserCurrencyStringNoHint
import java.util.Date

class ShopItemSelection(
    val itemId: Int = 0,
    var quantity: Int = 1,
    val selectionMap: MutableMap<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue> = mutableMapOf(),
    var selectedSku: ShopItem.ItemSku?,
    val availableSku: List<ShopItem.ItemSku>,
    var payWith: PayWith,
    val maxQuantity: Int = 9999,
    var date: Date?,
    val shop: Shop
) {
    enum class PayWith(){POINT_ONLY,POINT_CASH,CASH}
    fun updateSkuSelection(skuPair: Pair<ShopItem.ItemOption,ShopItem.ItemOption.ItemOptionValue>){
        selectionMap[skuPair.first] = skuPair.second
        // sku key: "<itemId>-<optionId>_<valueId>-..." with options sorted by id
        val skuSring = "$itemId" +"-"+ selectionMap.keys.sortedBy { it.id }.map { "${it.id}_${selectionMap[it]!!.id}" }.joinToString("-")
        Log.d(javaClass.simpleName,"update skuID $skuSring")
        // With itemId 5 and selections option 2→value 7 and option 1→value 3, the key is
        // "5-1_3-2_7". If no sku in availableSku matches, selectedSku becomes null.
        selectedSku = availableSku.firstOrNull { it.sku == skuSring }
        if (!getAvailablePaymentMethod().contains(payWith)){
            // If the new sku offers no payment method at all, payWith falls back to CASH.
            payWith = getAvailablePaymentMethod().firstOrNull() ?: PayWith.CASH
        }
        // This clamps quantity to the sku quota: quota 3 with quantity 5 gives 3. A null sku sets
        // quantity to 0.
        if (this.quantity > (selectedSku?.quota ?: 0)){
            this.quantity = (selectedSku?.quota ?: 0)
        }
        Log.d(javaClass.simpleName,"updated sku :$selectedSku")
    }
    fun getAvailablePaymentMethod(): List<PayWith> {
        return getAvailablePaymentMethod(selectedSku)
    }
    /**
     * Adds CASH when price is set and POINT_ONLY when point_only is set. It adds POINT_CASH only
     * when both point and price_with_point are present. A null sku yields an empty list.
     */
    private fun getAvailablePaymentMethod(selectedSku:ShopItem.ItemSku?): List<PayWith> {
        val list = mutableListOf<PayWith>()
        selectedSku?.let {
            selectedSku.price?.let {
                list.add(PayWith.CASH)
            }
            selectedSku.point_only?.let {
                list.add(PayWith.POINT_ONLY)
            }
            selectedSku.point?.let {
                this.selectedSku?.price_with_point?.let {
                    list.add(PayWith.POINT_CASH)
                }
            }
        }
        return list
    }
    /**
     * Returns -1 both for a missing sku and for quota 0. POINT_ONLY always costs 0 cash.
     */
    fun getUnitCash(payWith:PayWith = this.payWith):Float{
        selectedSku?.let {
            if (it.quota == 0) return -1f
            else
                return when(payWith){
                PayWith.CASH -> it.price_reduce ?: it.price
                PayWith.POINT_ONLY -> 0f
                PayWith.POINT_CASH -> it.price_with_point ?: 0f
            }
        }
        return -1f
    }
    fun getCashString(context:Context,payWith: PayWith = this.payWith):String{
        return getUnitCash(payWith).let {
            // 0 is shown as free and -1 as sold out; any other amount is formatted in the shop
            // currency.
            if (it == 0f)
                context.getString(R.string.free)
            else if (it == -1f)
                context.getString(R.string.sold_out)
            else
                it.convertToUserCurrencyString(shop.currency!!)
        }
    }
    /**
     * Gives the formatted original price only for CASH when price_reduce is non-null and nonzero;
     * every other case returns null.
     */
    fun getCashPreReduceString():String?{
        return when(payWith){
            PayWith.CASH -> selectedSku?.run {
                if (this.price_reduce != null && this.price_reduce != 0f) this.price
                else null
            }
            PayWith.POINT_CASH -> null
            PayWith.POINT_ONLY -> null
        }?.let {
            it.convertToUserCurrencyStringNoHint(shop.currency!!)
        }
    }
    fun getUnitPointString(payWith: PayWith = this.payWith):String?{
        return when(payWith){
            PayWith.CASH ->  null
            PayWith.POINT_ONLY -> selectedSku?.point_only?.toString()
            PayWith.POINT_CASH -> selectedSku?.point?.toString()
        }
    }
    fun getSecondPartString(context: Context,payWith: PayWith = this.payWith):String?{
        return when(payWith){
            PayWith.CASH -> getCashString(context,PayWith.CASH)
            // POINT_ONLY shows a zero cash amount in the shop currency.
            PayWith.POINT_ONLY -> 0.convertToUserCurrencyString(shop.currency!!)
            PayWith.POINT_CASH -> getUnitCash(PayWith.POINT_CASH).convertToUserCurrencyString(shop.currency!!)
        }
    }
    //return null if this payWith isn't available
    fun getRepresentingStringForPayWay(context: Context,payWith: PayWith = this.payWith):String?{
        // Both point modes fill use_point_deduct with the point count and the cash part. CASH is
        // formatted like getCashString.
        if (!getAvailablePaymentMethod().contains(payWith)) return null
        if (payWith == PayWith.POINT_CASH) return context.getString(R.string.use_point_deduct,getUnitPointString(PayWith.POINT_CASH),getSecondPartString(context,PayWith.POINT_CASH))
        if (payWith == PayWith.POINT_ONLY) return context.getString(R.string.use_point_deduct,getUnitPointString(PayWith.POINT_ONLY),getSecondPartString(context,PayWith.POINT_ONLY))
        return getCashString(context,payWith)
    }
    /**
     * Maps CASH, POINT_CASH and POINT_ONLY to the codes 1, 2 and 3.
     */
    fun getPriceType(): Int {
        return when(payWith){
            PayWith.CASH -> 1
            PayWith.POINT_CASH -> 2
            PayWith.POINT_ONLY -> 3
        }
    }
}
