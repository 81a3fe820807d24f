/*
 * Holds one pickup location's opening hours, city id, phone, locker height and width, locker flag,
 * and localized name and address.
 */
package com.weltario.weltario.shop.Dataclasses

import com.weltario.weltario.main.data.DataOpenings
import com.weltario.weltario.main.data.MultipleLanguage

/**
 * As a data class, equality and hashing compare all nine fields.
 */
data class SelfPickupLocation (
    val openings: DataOpenings,
    val city_id: String,
    val locker_height: Int,
    val locker_width: Int,
    val phone: String,
    val is_locker: Boolean,
    val name: MultipleLanguage,
    val address: MultipleLanguage,
    val id: Int
)
