package com.weltario.weltario.main.data

/**
 * Immutable contact and delivery details; all four strings are required and non-null.
 */
data class DataDeliveryRequestAddress(
    val address: String,
    val email: String,
    val name: String,
    val phone: String
)
