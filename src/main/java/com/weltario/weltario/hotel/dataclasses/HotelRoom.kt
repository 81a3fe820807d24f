/*
 * Holds one hotel room's id, photo album, hotel id, room type, localized name and availability,
 * plus a set of nullable per-night and total price, tax and point figures, all carried through
 * java.io.Serializable.
 */
package com.weltario.weltario.hotel.dataclasses

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.MultipleLanguage

import java.io.Serializable

/**
 * Only id, album, hotel_id, room_type and name must be passed; available defaults to false and
 * every later field to null, so a room built without pricing data carries no prices at all.
 */
data class HotelRoom(
    val id: String,
    val album: MutableList<DataFile>?,
    val hotel_id: String,
    val room_type: String,
    val name: MultipleLanguage,
    val available: Boolean = false,
    val price_per_room_per_night_without_point: Float? = null,
    val price_per_room_per_night_with_point: Float? = null,
    val price_per_room_per_night_pre_tax_without_point: Float? = null,
    val price_per_room_per_night_pre_tax_with_point: Float? = null,
    val tax_per_room_per_night: Int? = null,
    val price_per_room_per_night_after_tax_without_point: Float? = null,
    val price_per_room_per_night_after_tax_with_point: Float? = null,
    val total_price_pre_tax_without_point: Float? = null,
    val total_price_pre_tax_with_point: Float? = null,
    val total_price_after_tax_with_point: Float? = null,
    val total_price_after_tax_without_point: Float? = null,
    val total_discount_from_point: Float? = null,
    val total_point_needed: Int? = null,
    val total_tax: Int? = null,
    val pCode: String? = null,
    val iCode: String? = null,
    val sig: String? = null,
) : Serializable
