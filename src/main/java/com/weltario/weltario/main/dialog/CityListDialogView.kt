/*
 * Builds a bottom-sheet list of city levels in which a tap either expands or collapses a level's
 * children or picks that level. The init block adds one top-level cell per entry and lists each
 * entry's children under it at once, except for the ALL_CITY entry. Every cell, including those
 * created later when a level is expanded, gets the same click handler from setupCellOnclick. That
 * handler closes the shared dialog after reporting a choice through callbackInterface. The cancel
 * button also closes the dialog.
 */
package com.weltario.weltario.main.dialog

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.utility.notifyItemChange

class CityListDialogView(
    context: Context,
    citylevels: List<DataCityLevel>,
    val selctedCityId: String?,
    val dialog: BottomSheetDialog,
    val callbackInterface: CityListDialogViewCallBack
) :
    ConstraintLayout(context) {

    /**
     * Inflated with this as parent so the root's layout params are resolved, but not attached
     * until addView at the end of init, after the cells are in place.
     */
    val view: View = LayoutInflater.from(context)
        .inflate(R.layout.city_list_dialog_view, this, false)
    val recyclerView: SimpleRecyclerView =
        view.findViewById(R.id.city_list_dialog_view_recyclerView)

    interface CityListDialogViewCallBack {
        fun onCityLevelSelected(cityLevel: DataCityLevel)
    }

    init {
        citylevels.forEach {

            // The ALL_CITY entry gets a single level-0 cell and its children are not listed up
            // front; return@forEach only skips to the next entry.
            if (it.id == CityLevelRepository.ALL_CITY.id) {
                val cell = CityLevelCell(0, it, recyclerView, true)
                setupCellOnclick(cell)
                recyclerView.addCell(cell)
                return@forEach
            }

            val cell = CityLevelCell(0, it, recyclerView, true)
            setupCellOnclick(cell)
            recyclerView.addCell(cell)

            // Every other top-level entry has its children shown straight away as level-1 cells,
            // so its own level-0 cell acts as a heading.
            if (it.children != null) {
                it.children!!.forEach {
                    val cell = CityLevelCell(1, it, recyclerView, true)
                    setupCellOnclick(cell)
                    recyclerView.addCell(cell)
                }
            }
        }

        view.findViewById<TextView>(R.id.city_list_dialog_cancel)
            .setOnClickListener {
                dialog.dismiss()
            }
        addView(view)
    }

    // Searches this level first, then the children recursively
    private fun findCityLevleFormCityID(
        cityID: String,
        cityLeveList: List<DataCityLevel>
    ): String? {
        if (cityLeveList.filter {
                it.city_id == cityID
            }.size > 0) {
            return cityLeveList.filter {
                it.city_id == cityID
            }[0].id
        }

        cityLeveList.forEach {
            if (it.children != null) {
                val re = findCityLevleFormCityID(cityID, it.children!!)
                if (re != null) return re
            }
        }

        return null
    }

    private fun setupCellOnclick(cell: CityLevelCell) {
        cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataCityLevel> {
            override fun onCellClicked(cityLevel: DataCityLevel) {
                // Top-level cells other than ALL_CITY ignore taps because their children are
                // already listed; ALL_CITY falls through and can expand or be selected like a
                // deeper level.
                if (cell.level == 0 && cityLevel.id != CityLevelRepository.ALL_CITY.id) return

                // Example: tapping a collapsed level-1 cell with 3 children creates 3 level-2
                // cells, each wired to this same handler so deeper levels expand too, and scrolls
                // to the tapped cell; nothing is selected and the dialog stays open.
                if (cell.expended.not() && cityLevel.children != null) {
                    val cells = cityLevel.children!!.map { level ->
                        CityLevelCell(
                            cell.level + 1,
                            level,
                            recyclerView,
                            true
                        ).also {
                            setupCellOnclick(it)
                        }
                    }
                    cell.addChildenCells(cells)
                    val position = recyclerView.allCells.indexOf(cell)
                    recyclerView.smoothScrollToPosition(position)

                    return
                }

                // A second tap on a cell reporting expended folds its children away and refreshes
                // its row instead of selecting it.
                if (cell.expended) {
                    cell.closeChildenCell()
                    recyclerView.notifyItemChange(cell)
                    return
                }
                // Only a tap on a cell whose data has no children list reaches here; the choice is
                // reported before the dialog is closed.
                callbackInterface.onCityLevelSelected(cityLevel)
                dialog.dismiss()
            }
        })
    }

    private fun onDataCityLevelSeclected(cityLevel: DataCityLevel) {
        if (cityLevel.city_id == selctedCityId) return
        callbackInterface.onCityLevelSelected(cityLevel)
        dialog.dismiss()
    }

}
