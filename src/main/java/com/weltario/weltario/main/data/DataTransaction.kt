/*
 * Holds one purchase record as immutable data classes that implement Serializable, so a whole
 * transaction and its nested hotel booking can be serialized as one object graph. Hotel details
 * live only in the nullable hotel field. Every non-null value reached from these fields must
 * itself be Serializable, or Java serialization of the parent throws.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelBookRequest
import com.weltario.weltario.hotel.dataclasses.HotelReward
import com.weltario.weltario.hotel.dataclasses.HotelRoom
import java.io.Serializable
import java.util.Currency
import java.util.Date

data class DataTransaction(
    val code: String?,
    val fail_reason: String?,
    val ctime: Date,
    val point: Int,
    val item_basket: List<ItemBasket>,
    val delivery: DataTransactionDelivery?,
    val hotel_serviec_item_basket:List<HotelServiceItemBasket>,
    val price: Float,
    val userid: String,
    val email: String,
    val delivery_fee: Float,
    val currency: Currency,
    val state: String,
    val mtime: Double,
    val id: Int,
    val phone: String,
    val hotel: Transaction_Hotel?,
    val transaction_id: String,
    val transaction_type: String,
    val price_currency: PriceCurrencies,
    val delivery_fee_currency: PriceCurrencies,
) : Serializable {
    /**
     * TYPE_HOTEL is a plain val rather than const, so Java callers read it through
     * Companion.getTYPE_HOTEL() instead of a static constant.
     */
    companion object {
        val TYPE_HOTEL = "hotel"
    }

    data class Transaction_Hotel(
            val hotel_transaction_meta: TransactionHotelMeta,
            val total_discount_from_point: Int?,
            val hotel: Hotel?,
            val status: MultipleLanguage,
            val tax: Int,
            val after_tax_price: Int,
            val reward_to_use: HotelReward.FreeDay?,
            val room_id: String,
            val break_down: List<BreakDown>,
            val pre_tax_price: Int,
            val pax_names: List<HotelBookRequest.HotelNames>,
            val room: HotelRoom,
            val quantity: Int
    ): Serializable {
        /**
         * startDate, endDate and days are stored independently, and nothing here keeps days
         * consistent with the two dates.
         */
        data class TransactionHotelMeta(
                val startDate: Date,
                val days: Int,
                val endDate: Date,
                val adult: Int,
                val child: Int
        ): Serializable

        /**
         * Only date has a default, so a row can be built without a date.
         */
        data class BreakDown(
                val date: Date? = null,
                val hotel_transaction_id: String,
                val pre_tax_price: Int,
                val room_number: Int?
        ): Serializable
    }
}
