package com.weltario.weltario.main.data

/**
 * Pairs a text value with an integer offset.
 */
data class Term(
    val offset: Int,
    val value: String
)
