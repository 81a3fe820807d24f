/*
 * Data class pairing a location with an index, giving value equality.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.main.data.DataLocation

data class SuggestionLocationIndexPack(val location: DataLocation, val index : Int)
