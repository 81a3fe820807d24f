/*
 * Holds one hotel search result as a Serializable value: scores, per-language review counts,
 * prices, location, rooms, photos, features and the search Meta it belongs to. getDescriptionText
 * builds a localized text from the city, distance and features, and ReviewCounter returns the
 * review count for the current app locale.
 */
package com.weltario.weltario.hotel.dataclasses

import android.content.Context
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.utility.runIfNotNull
import java.io.Serializable
import java.util.Date

class Hotel
        (
        val total_point: Float,
        val id: String,
        val location_id: String,
        val position_point: Float?,
        val ce_point: Float?,
        val hygiene_point: Float?,
        val review_count: ReviewCounter, // per-language review counts
        val review_rating: Float?,
        val service_point: Float,
        val hkd_to_point_ratio: Int, val discount_text: MultipleLanguage?, val promote_text: MultipleLanguage?,
        val distance_to_central: Int, val point_to_exchange: Int, val location: DataLocation,
        val stars: Int?, val discount_percent: Int?, val rooms: List<HotelRoom>, val min_price_per_room_per_day: Int?,
        val album: List<DataFile>?,
        val features: List<HotelFeatures>?,
        val meta: Meta
) : Serializable {

    // Adds each part in a fixed order (city, then distance, then facilities) and returns an empty
    // string when no part applies.
    fun getDescriptionText(c: Context): String {
        var result = ""

        location.city?.name.runIfNotNull {
            result += c.getString(R.string.hotel_description_location, it!!.parse())
        }


        // A distance of 0 adds no distance text.
        distance_to_central.runIfNotNull {
            if (it == 0) {
                return@runIfNotNull
            }
            result += c.getString(R.string.hotel_description_distance, it)
        }



        features.runIfNotNull {
            if (it!!.isEmpty()) {
                return@runIfNotNull
            }

            result += c.getString(R.string.hotel_description_facilities)

            // lists at most the first four feature names
            val last = minOf(3, it.size - 1)
            // If reading a name throws, the loop leaves this run block, so that name and all later
            // names are dropped, but the closing period is still added.
            kotlin.run {
                for (i in 0..last) {
                    try {
                        result += it[i].name.parse()
                        if (i != last) {
                            result += ", "
                        }
                    } catch (e: Exception) {
                        return@run
                    }
                }
            }
            result += "."
        }
        return result
    }

    class ReviewCounter(val en: Int, val zh_hans: Int, val zh_hant: Int) : Serializable {
        /**
         * The count is worked out on every read, so it follows later locale changes. Any locale
         * other than the two Chinese ones uses the English count.
         */
        val userLangCount: Int
            get() {


                return when (WeltarioPreferenceManager.currentLocale) {
                    WeltarioPreferenceManager.LANG_ZH_HANT -> zh_hant
                    WeltarioPreferenceManager.LANG_ZH_HANS -> zh_hans
                    else -> en
                }
            }
    }

    // Search parameters for this hotel: the stay dates, the number of days and rooms, and guest
    // counts that default to 0.
    data class Meta(val date: MetaDate, val days: Int, val rooms: Int, val adult: Int = 0, val child: Int = 0) : Serializable {
        data class MetaDate(val start: Date, val end: Date) : Serializable
    }


}
