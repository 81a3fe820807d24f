/*
 * Serializable hotel reward state: a day count defaulting to 0, plus free-day entries.
 */
package com.weltario.weltario.hotel.dataclasses

import java.io.Serializable
import java.util.Date

data class HotelReward(
    val reward_days: Int = 0,
    val reward_free_days: List<FreeDay>
): Serializable {
    /**
     * Serializable too, so a whole HotelReward serializes.
     */
    data class FreeDay(
        val used: Boolean,
        val user_id: Int,
        val ctime: Date,
        val id: String,
        val value: Int
    ): Serializable
}
