/*
 * Serializable value holding a single like count, with data-class equality and copy.
 */
package com.weltario.weltario.main.data

import java.io.Serializable

data class ItineraryStats(
    val likes : Int
) : Serializable
