/*
 * Holds one page of post results, with a cursor and result counts.
 */
package com.weltario.weltario.main.data

data class DataPostQuery(
    val cursor: Int,

    val num_results: Int,

    val results: List<DataPost>,

    val num_returned: Int
)
