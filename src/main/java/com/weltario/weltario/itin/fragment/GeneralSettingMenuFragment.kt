/*
 * Shows a single checkbox row for the itinerary auto-save setting inside a picker dialog and holds
 * the choice in memory until it is confirmed. The flag starts from the stored preference. Each tap
 * on the row flips the local copy and redraws the list, and the cell reads its checked state back
 * through isSelected. The preference is written only in handleConfirmClick, so leaving the dialog
 * another way keeps the stored value.
 */
package com.weltario.weltario.itin.fragment

import android.os.Bundle
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.cells.ItinMenuCheckBoxCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.utility.notifyAllItemChage

class GeneralSettingMenuFragment: PickerDialogFragment(), ItinMenuCheckBoxCell.ItinMenuCheckBoxCellCallback{
    /**
     * Read once when the fragment is constructed. The rows show and toggle this local copy, not
     * the stored preference.
     */
    private var isAutoSave = WeltarioPreferenceManager.getItineraryIsAutoSave()
    /**
     * Each cell calls this for its checked state. Position 0 is the auto-save row, and any other
     * position reports unchecked.
     */
    override fun isSelected(position: Int): Boolean {
        return when(position){
            0 -> isAutoSave
            else -> false
        }
    }

    override fun onDialogCreated() {
        super.onDialogCreated()
        val cells = mutableListOf<ItinMenuCheckBoxCell>()
        // Builds exactly one row (i = 0). The loop index is captured, so the row's click maps to
        // the same position that isSelected and onCellClick use.
        for(i in 0 until 1){
            cells.add(ItinMenuCheckBoxCell(getString(R.string.itin_auto_save), this).apply {
                setOnCellClickListener {
                    onCellClick(i)
                }
            })
        }

        addCells(cells)
    }

    internal fun onCellClick(position: Int){
        when(position){
            0 -> isAutoSave = !isAutoSave
        }
        // Redraws every row so each cell re-reads isSelected after the toggle.
        recyclerView.notifyAllItemChage()
    }

    override fun getTitleResourceId(): Int? = R.string.itin_menu_general_setting

    override fun getTitleIconResId(): Int? =  R.drawable.itin_ic_general_setting

    override fun getConfirmText(): String = getString(R.string.change)

    /**
     * The local flag is persisted only here. The as? cast gives null for any host other than
     * EditItinActivity, so with another host no menus are popped.
     */
    override fun handleConfirmClick() {
        WeltarioPreferenceManager.setItineraryIsAutoSave(isAutoSave)
        (activity as? EditItinActivity)?.popAllMenuFragment()
    }

    companion object {
        fun newInstance(): GeneralSettingMenuFragment{
            return GeneralSettingMenuFragment().apply {
                arguments = Bundle()
            }
        }
    }
}
