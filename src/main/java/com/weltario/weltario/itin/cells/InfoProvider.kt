/*
 * Callback that reports whether a given itinerary's main data is currently active.
 */
package com.weltario.weltario.itin.cells

import com.weltario.weltario.itin.data.ItinMainData

interface InfoProvider {
    fun isCurrentlyActive(data: ItinMainData):Boolean
}
