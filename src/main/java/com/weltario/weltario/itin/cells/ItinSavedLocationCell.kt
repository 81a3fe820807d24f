package com.weltario.weltario.itin.cells

import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.viewModels.AddedLocationProvider
import com.weltario.weltario.main.data.DataLocation

/**
 * Location kept aside in the saved list; a long press drags it back into the itinerary or onto the
 * delete view.
 */
class ItinSavedLocationCell(location: DataLocation, addedLocationProvider: AddedLocationProvider) : ItinDraggableLocationCell(location, addedLocationProvider) {

    override fun dragData() = NewItinDragData.createSavedData(item)
}
