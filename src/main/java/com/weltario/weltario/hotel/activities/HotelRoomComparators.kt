package com.weltario.weltario.hotel.activities

import com.weltario.weltario.hotel.dataclasses.HotelRoom

// Room orderings of HotelDetailActivity: cheapest first, rooms without the price last.

private fun comparePrice(a: Float?, b: Float?): Int = compareValues(a ?: Float.MAX_VALUE, b ?: Float.MAX_VALUE)

class RoomPointPriceComparator : Comparator<HotelRoom> {
    override fun compare(o1: HotelRoom, o2: HotelRoom): Int =
        comparePrice(o1.price_per_room_per_night_with_point, o2.price_per_room_per_night_with_point)
}

class RoomAfterTaxPointComparator : Comparator<HotelRoom> {
    override fun compare(o1: HotelRoom, o2: HotelRoom): Int =
        comparePrice(o1.price_per_room_per_night_after_tax_with_point, o2.price_per_room_per_night_after_tax_with_point)
}

/**
 * Live list: available rooms first, then by after-tax price; a zero price counts as no price.
 */
class RoomSortComparator : Comparator<HotelRoom> {
    override fun compare(o1: HotelRoom, o2: HotelRoom): Int {
        if (o1.available != o2.available) return if (o1.available) -1 else 1
        return comparePrice(o1.price_per_room_per_night_after_tax_without_point?.takeIf { it > 0f },
            o2.price_per_room_per_night_after_tax_without_point?.takeIf { it > 0f })
    }
}

class RoomPriceSortComparator : Comparator<HotelRoom> {
    override fun compare(o1: HotelRoom, o2: HotelRoom): Int =
        comparePrice(o1.price_per_room_per_night_without_point, o2.price_per_room_per_night_without_point)
}
