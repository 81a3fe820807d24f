/*
 * Holds a subcategory's id, multilingual name and its listed users.
 */
package com.weltario.weltario.main.data

data class DataUserTopSubcategory(
    val id: Int,
    val name: MultipleLanguage,
    val users: List<DataUser>
)
