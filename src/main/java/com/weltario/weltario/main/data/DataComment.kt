/*
 * Holds one comment as an immutable record: its text, language, author, post and comment ids, and
 * a Date timestamp.
 */
package com.weltario.weltario.main.data

import java.util.Date

data class DataComment(
    val comment: String,
    val post_id: Int,
    val comment_id: Int,
    val user: DataUser,
    val mtime: Date,
    val language: String
)
