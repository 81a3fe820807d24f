/*
 * Pairs a string tag with a MultipleLanguage name.
 */
package com.weltario.weltario.main.data

data class ItemCat(
    val tag: String,
    val name: MultipleLanguage
)
