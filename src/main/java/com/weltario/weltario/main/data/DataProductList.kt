/*
 * Wraps a single data string with no further structure.
 */
package com.weltario.weltario.main.data

data class DataProductList (
    val data: String
)
