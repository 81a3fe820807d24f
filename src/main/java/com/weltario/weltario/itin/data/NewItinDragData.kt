/*
 * Describes a location being dragged and where the drag started; the factories set origin, and
 * only createMainData supplies a list position and cell, leaving lastPostition -1 and dragCell
 * null for the others.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.cells.ItinLocationCell
import com.weltario.weltario.main.data.DataLocation

class NewItinDragData (val location : DataLocation, val origin : ORIGIN, var lastPostition : Int = -1,var dragCell : ItinLocationCell? = null) {

    fun convert() : EditItinActivity.ItinInternalData {

        // Passes zero for every numeric field, keeping only the location.
        return EditItinActivity.ItinInternalData(0,0,0, location,0)

    }



    enum class ORIGIN {

        SUGGESTION, MAIN, SAVED

    }

    companion object {

        fun createSuggestionData(dataLocation: DataLocation) = NewItinDragData(dataLocation,
            ORIGIN.SUGGESTION)

        fun createMainData(dataLocation: DataLocation,position : Int, cell : ItinLocationCell) = NewItinDragData(dataLocation,
            ORIGIN.MAIN, position,cell)

        fun createSavedData(dataLocation: DataLocation) =   NewItinDragData(dataLocation,
            ORIGIN.SAVED)
    }

}
