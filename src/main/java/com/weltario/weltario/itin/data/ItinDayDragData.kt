/*
 * Pairs a day number with its ItinDayCell and holds no logic.
 */
package com.weltario.weltario.itin.data

import com.weltario.weltario.itin.cells.ItinDayCell

class ItinDayDragData(val day: Int, val cell: ItinDayCell) {
}
