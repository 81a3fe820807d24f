/*
 * Wraps one immutable string in the data field.
 */
package com.weltario.weltario.main.data

data class DataFilter(
    val data: String
)
