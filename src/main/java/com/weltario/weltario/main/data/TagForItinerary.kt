package com.weltario.weltario.main.data

/**
 * Pairs an integer id with a name held as MultipleLanguage.
 */
data class TagForItinerary (
    val id: Int,
    val name:MultipleLanguage
)
