/*
 * Mutable Serializable state for a hotel listing search, holding a city or Poi location, a filter,
 * stay meta and a hints text.
 */
package com.weltario.weltario.hotel.dataclasses

import android.annotation.SuppressLint
import java.io.Serializable

@SuppressLint("ParcelCreator")
class HotelListingParams() : Serializable {
    var city_id: String? = null
        set(value) {
            if (value == null)
                field = value
            else {
                // Choosing a city drops any earlier Poi, so after city_id = "5" the poi_id is
                // null; setting poi_id never clears city_id.
                poi_id = null
                field = value
            }
        }
    var poi_id: String? = null
        set(value) {
            if (value == null)
                field = value
            else {
                field = value
            }
        }
    var filter: HotelAPIParams
    val meta: HotelMeta = HotelMeta()
    init {
        filter = HotelAPIParams()
    }
    var hintsText : String =""
    /**
     * True when at least one location id is set.
     */
    fun legit() = city_id != null || poi_id != null
}
