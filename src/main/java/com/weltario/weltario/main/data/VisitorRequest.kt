/*
 * Pairs a required key with a locale string in one request value.
 */
package com.weltario.weltario.main.data

data class VisitorRequest(
    val key: String,
    val locale: String
)
