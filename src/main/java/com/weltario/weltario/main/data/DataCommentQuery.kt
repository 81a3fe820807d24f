/*
 * Bundles a list of comments with an Int cursor and a count of the comments returned.
 */
package com.weltario.weltario.main.data

data class DataCommentQuery(
    val cursor: Int,
    val results: List<DataComment>,
    val num_returned: Int
)
