/*
 * Review input of text, integer rating, locale as a string and a nullable album.
 */
package com.weltario.weltario.main.data

data class LocationReviewRequest(
        val review : String,
        val album : List<DataFile>?,
        val rating : Int,
        val locale : String
)
