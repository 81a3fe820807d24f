/*
 * Builds a transit-settings picker dialog with no confirm button. It shows one cell per transit
 * method, and each opens an auto-arrange dialog for that method. After them comes one menu cell
 * that opens the real-time transit dialog.
 */
package com.weltario.weltario.itin.fragment

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.ItinMenuCell
import com.weltario.weltario.itin.cells.ItinTransitCell
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.main.fragments.PickerDialogFragment

class ItinTransitFragment : PickerDialogFragment() {

    override fun onDialogCreated() {
        super.onDialogCreated()

        // Cells follow the declaration order of TRANSIT_METHOD values; map returns the cells so
        // apply can add them all in one call.
        ItinMainChaingData.TRANSIT_METHOD.values().map { transitMethod ->
            val cell = ItinTransitCell(transitMethod)
            cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<ItinMainChaingData.TRANSIT_METHOD> {
                override fun onCellClicked(it: ItinMainChaingData.TRANSIT_METHOD) {

                    onItinTransitClicked(it)
                }
            })
            cell
        }.apply {
            addCells(this)
        }

        val realTimeCell = ItinMenuCell(R.string.itin_real_time_transit_time)
        realTimeCell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<Int> {
            override fun onCellClicked(it: Int) {
                RealTimeTransitFragment().show(fragmentManager!!)
            }
        })

        // Inserting at cells.size places the real-time cell after every transit cell.
        addCells(listOf(realTimeCell), cells.size)
    }

    override fun getTitleResourceId(): Int? {
        return R.string.itin_set_transit
    }

    override fun getTitleIconResId(): Int? {
        return R.drawable.icon_itin_car2
    }

    private fun onItinTransitClicked(mode: ItinMainChaingData.TRANSIT_METHOD) {
        // fragmentManager!! throws if this dialog is no longer attached when the cell is clicked.
        AutoArrangeDayFragment.newArrangeTransitInstance(mode).show(fragmentManager!!)
    }

    override fun needConfirmButton(): Boolean {
        return false
    }
}
