/*
 * A generic page of results with a cursor; the total count may be null.
 */
package com.weltario.weltario.main.data

open class ReturnQuery<T>(
        val cursor: Int,
        val results: List<T>,
        val num_returned: Int,
        val num_results: Int?
)
