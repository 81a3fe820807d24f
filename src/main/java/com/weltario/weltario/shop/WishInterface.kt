/*
 * Host callback, given to wished cells, that marks an item id wished or unwished.
 */
package com.weltario.weltario.shop

interface WishInterface {
    fun wishOrUnwish(id: Int, wish: Boolean)
}
