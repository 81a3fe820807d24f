/*
 * Immutable value holding an item id, an item price id and an integer quantity.
 */
package com.weltario.weltario.main.data

data class DataInternalTransactionItemOption(val item_id: String, val item_price_id: String, val quantity: Int)
