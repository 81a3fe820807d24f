/*
 * Holds a header's type (hotel or airport), an optional location and title, and its night text.
 */
package com.weltario.weltario.itin.cells

import com.weltario.weltario.main.data.DataLocation

class LocationHeaderCellData(
        val type:TYPE,
        val location:DataLocation?,
        val title:String?,
        val night:String) {


    enum class TYPE {
        HOTEL, AIRPORT
    }
}
