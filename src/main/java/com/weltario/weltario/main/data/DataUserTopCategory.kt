/*
 * Pairs a category id with its name in several languages.
 */
package com.weltario.weltario.main.data

data class DataUserTopCategory(
    val id: Int,
    val name: MultipleLanguage
)
