/*
 * Pairs a hotel service item with the user's selection for it.
 */
package com.weltario.weltario.shop.HotelService.data

class HotelServiceItemSelectionZip(val item: HotelServiceItem, val selection: HotelServiceItemSelection)
