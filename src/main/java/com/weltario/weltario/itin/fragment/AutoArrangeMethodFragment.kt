/*
 * Offers each AUTO_ARRANGE_METHOD as a cell in a picker dialog that has no confirm button. Tapping
 * a cell opens an AutoArrangeDayFragment built for that method. The title and icon come from fixed
 * resources.
 */
package com.weltario.weltario.itin.fragment

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.AutoArrangeMethodCell
import com.weltario.weltario.main.fragments.PickerDialogFragment

class AutoArrangeMethodFragment : PickerDialogFragment() {
    /**
     * values() returns the constants in declaration order, so cells appear as SMART,
     * SHORTEST_PATH, then SMART_FILL.
     */
    enum class AUTO_ARRANGE_METHOD{
        SMART,
        SHORTEST_PATH,
        SMART_FILL
    }

    override fun onDialogCreated() {
        super.onDialogCreated()

        addCells(AUTO_ARRANGE_METHOD.values().map { method ->
            AutoArrangeMethodCell(method).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<AUTO_ARRANGE_METHOD> {
                    override fun onCellClicked(it: AUTO_ARRANGE_METHOD) {
                        // The day fragment is shown through fragmentManager, which is non-null
                        // only while this fragment is attached. This picker is not dismissed at
                        // this point.
                        AutoArrangeDayFragment
                            .newArrangeItinInstance(it)
                            .show(fragmentManager!!)
                    }
                })
            }
        })
    }

    override fun needConfirmButton(): Boolean {
        return false
    }

    override fun getTitleResourceId(): Int? {
        return R.string.itin_auto_arrange_title
    }

    override fun getTitleIconResId(): Int? {
        return R.drawable.icon_itin_arrange4
    }
}
