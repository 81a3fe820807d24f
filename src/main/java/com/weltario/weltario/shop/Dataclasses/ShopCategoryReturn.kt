/*
 * Pairs a single ShopCategory result with a cursor and returned count.
 */
package com.weltario.weltario.shop.Dataclasses

class ShopCategoryReturn(
    val cursor: Int,
    val num_returned: Int,
    val results: ShopCategory
)
