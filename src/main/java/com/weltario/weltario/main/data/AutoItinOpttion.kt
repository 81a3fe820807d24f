/*
 * Every field has a default, so a call with no arguments gives is_init true, auto_plan_mode 0, and
 * null dates and lists.
 */
package com.weltario.weltario.main.data

data class AutoItinOpttion
(
        val is_init: Boolean = true,
        val auto_plan_mode: Int = 0,
        val arrival_date: String? = null,
        val departure_date: String? = null,
        val hotels: List<HotelIdObject>? = null,
        val days: List<DataItinDay>? = null,
        val locations: List<LocationIdObject>? = null
)
