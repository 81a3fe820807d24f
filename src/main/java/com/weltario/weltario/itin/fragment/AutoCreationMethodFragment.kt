/*
 * Offers each AUTO_CREATION_METHOD as a cell in a picker dialog with no confirm button. Tapping
 * any cell dismisses the dialog. The title and icon resources are the same ones the arrange-method
 * picker uses.
 */
package com.weltario.weltario.itin.fragment

import com.jaychang.srv.SimpleCell
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.AutoCreationMethodCell
import com.weltario.weltario.main.fragments.PickerDialogFragment

class AutoCreationMethodFragment : PickerDialogFragment() {
    /**
     * Cells follow declaration order, so the list shows four entries from SMART_FILL to EMPTY.
     */
    enum class AUTO_CREATION_METHOD {
        SMART_FILL,
        FILL,
        PINNED,
        EMPTY
    }

    override fun onDialogCreated() {
        super.onDialogCreated()

        addCells(AUTO_CREATION_METHOD.values().map { method ->
            AutoCreationMethodCell(method).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<AUTO_CREATION_METHOD> {
                    override fun onCellClicked(it: AUTO_CREATION_METHOD) {
                        // Every cell reacts the same way, closing the picker whichever method was
                        // tapped.
                        dismiss()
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
