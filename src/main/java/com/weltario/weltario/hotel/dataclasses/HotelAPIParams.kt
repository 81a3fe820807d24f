/*
 * Holds the hotel search filters and sort order: optional price and rating bounds, an order key
 * and a set of star ratings. Callers change these fields, then read the star string, the active
 * filter count and the order label.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.R
import java.io.Serializable

class HotelAPIParams: Serializable {
    var priceMin: Int? = null
    var priceMax: Int? = null
    var ratingMax: Int? = null
    var ratingMin: Int? = null
    // default order
    var order: String? = ORDER_DEFAULT
    private val filterstars = mutableSetOf<Int>()
    /**
     * Read-only view of the same set, so stars added or removed later show here.
     */
    val filterStar: Set<Int>
        get() = filterstars


    /**
     * add filter star,
     */
    fun addFilterStar(star: Int) {
        // A star that is already present is ignored, so each star is stored only once.
        if(filterstars.contains(star)) {
            return;
        }
        filterstars.add(star)
    }

    fun makeStarFilterString(): String? {
        if (filterstars.isEmpty()) {
            return null
        }
        // Stars are joined in the order they were added, so adding 5 then 3 gives "5,3".
        return filterstars.joinToString(separator = ",")
    }



    /**
     *  Used for displaying a trailing plus after the maximum price.
     */
    fun showShowPlusInPriceMax(): Boolean {
        // With PRICE_RANGE_MAX at 3000, a max of 3000 returns true, 2999 returns false, and a null
        // max returns false.
        return priceMax?.let {
            it >= PRICE_RANGE_MAX
        } ?: false
    }

    fun removefilterStar(star: Int) {
        filterstars.remove(star)
    }

    fun getCurrentOrderStringResID(): Int {

        return getHotelOrderStringResId(order)
    }

    /**
     * Counts filter kinds, not values, so the result is from 0 to 3. The sort order is not
     * counted.
     */
    fun getActiveFilterCount(): Int {
        return 0.let {
            // what types of the filter are activated
            var count = it
            if(priceMin != null || priceMax != null) {
                count++
            }
            if(ratingMax != null || ratingMin != null) {
                count++
            }
            if(!filterstars.isEmpty()) {
                count++
            }

            count
        }

    }


    companion object {
        const val ORDER_DISTANCE = "distance-"
        const val ORDER_PRICE_ASC = "price+"
        const val ORDER_REVIEW_RATING_ASC = "rating+"
        val ORDER_DEFAULT: String? = null
        var PRICE_RANGE_MAX = 3000
            private set
        var RATING_RANGE_MAX = 10
            private set

        val ORDERS = listOf(ORDER_DEFAULT, ORDER_REVIEW_RATING_ASC)

        /**
         * Only ORDER_DEFAULT (null) and ORDER_REVIEW_RATING_ASC have a label. Any other string
         * throws.
         */
        fun getHotelOrderStringResId(order: String?): Int {
            return when (order) {
                ORDER_DEFAULT -> R.string.hotel_order_default
                ORDER_REVIEW_RATING_ASC -> R.string.hotel_review_rating
                else -> throw Exception("hotel order $order does not exit")
            }
        }
    }
}
