/*
 * Builds a picker dialog with one report-user cell carrying userID, titled with the more string
 * and shown without a confirm button.
 */
package com.weltario.weltario.main.fragments

import com.weltario.weltario.R
import com.weltario.weltario.main.cells.PickerCell

class ReportFragment: PickerDialogFragment() {

    /**
     * Must be set before onDialogCreated runs, or the cell carries -1.
     */
    var userID: Int = -1

    override fun onDialogCreated() {
        super.onDialogCreated()

        this.addCells(
            listOf(
                PickerCell(
                    resId = R.string.report_user,
                    tag  = "report_user",
                    data = this.userID,
                )
            )
        )
    }

    override fun getTitleResourceId(): Int? {
        return R.string.more
    }

    override fun needConfirmButton(): Boolean {
        return false
    }
}
