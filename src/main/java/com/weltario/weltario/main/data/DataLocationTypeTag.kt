/*
 * Serializable tag pairing a numeric id with a localized name, used by locations and categories.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class DataLocationTypeTag( val category_tag_id : Int,  val name: MultipleLanguage): Serializable
