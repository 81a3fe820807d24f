/*
 * Wraps a single category in results, alongside Int cursor and num_returned values.
 */
package com.weltario.weltario.shop.HotelService.data

data class HotelServiceCategoryReturn(
        val cursor: Int,
        val num_returned: Int,
        val results: HotelServiceCategory
)
