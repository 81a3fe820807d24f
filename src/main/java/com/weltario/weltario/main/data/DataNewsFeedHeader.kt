/*
 * Data class wrapping one non-null string, compared by value in the generated equals.
 */
package com.weltario.weltario.main.data

data class DataNewsFeedHeader(val data: String)
