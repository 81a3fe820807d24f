package com.weltario.weltario.shop.HotelService

/**
 * Callbacks through which cart items report quantity changes and selection toggles by id.
 */
interface HotelServiceCartChangeInterface {
    fun quantityChange(id: String, isAdd: Boolean)
    fun toggleSelect(id: String)
}
