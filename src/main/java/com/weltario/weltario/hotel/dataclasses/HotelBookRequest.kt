/*
 * Immutable booking payload carrying contact details, codes, guest names, an optional reward free
 * day id, a sig string and a points flag.
 */
package com.weltario.weltario.hotel.dataclasses

import android.annotation.SuppressLint
import java.io.Serializable

@SuppressLint("ParcelCreator")
data class HotelBookRequest(
    val email: String,
    val iCode: String,
    val pCode: String,
    val phone: String,
    val request: String,
    val paxName: List<HotelNames>,
    val reward_free_day_id: String?,
    val sig: String,
    val use_point: Boolean
): Serializable{
    /**
     * One first and second name per guest; it is Serializable so the enclosing request can
     * serialize its name list.
     */
    data class HotelNames(
        val firstName: String,
        val secondName: String
    ): Serializable
}
