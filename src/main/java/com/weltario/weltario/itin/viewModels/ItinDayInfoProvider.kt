package com.weltario.weltario.itin.viewModels

/**
 * Reports which day is active and which day is being dragged.
 */
interface ItinDayInfoProvider {
    fun getActiveDay(): Int
    fun getDraggingDay(): Int
}
