/*
 * Declares read-only activeDay and draggingDay integers for implementers to supply.
 */
package com.weltario.weltario.itin.viewModels

interface ItinDayInfoProvider {
    val activeDay: Int
    val draggingDay: Int
}
