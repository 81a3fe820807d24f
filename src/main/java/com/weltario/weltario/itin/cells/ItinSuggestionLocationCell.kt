package com.weltario.weltario.itin.cells

import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.viewModels.AddedLocationProvider
import com.weltario.weltario.main.data.DataLocation

/**
 * Suggested location; a long press drags it into the itinerary.
 */
class ItinSuggestionLocationCell(location: DataLocation, addedLocationProvider: AddedLocationProvider) : ItinDraggableLocationCell(location, addedLocationProvider) {

    override fun dragData() = NewItinDragData.createSuggestionData(item)
}
