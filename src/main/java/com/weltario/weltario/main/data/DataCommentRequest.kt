/*
 * Holds only a comment's text and language, without the ids, user and time that a DataComment
 * carries.
 */
package com.weltario.weltario.main.data

data class DataCommentRequest(
    val comment: String,
    val language: String
)
