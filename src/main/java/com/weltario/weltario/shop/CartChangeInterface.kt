/*
 * Callbacks for cart item quantity, selection, deletion and checkout, keyed by an Int id.
 */
package com.weltario.weltario.shop

interface CartChangeInterface {

    fun quantityChange(id:Int,add:Boolean)

    fun selectUnSelectItem(id: Int)

    fun deleteSelected()

    fun checkout()
}
