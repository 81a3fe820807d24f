/*
 * Shows a picker dialog titled with the "more" string, holding one entry that reports the given
 * user, with no confirm button.
 */
package com.weltario.weltario.profile.fragments

import com.weltario.weltario.R
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.fragments.PickerDialogFragment

class UserMoreMenuFragment : PickerDialogFragment() {

    lateinit var user: DataUser

    override fun onDialogCreated() {
        super.onDialogCreated()
        // A dialog that the system recreates has no user and no listener: it closes.
        if (!::user.isInitialized) { dismiss(); return }
        // The only cell pairs the "report_user" key with the user's userid, so the caller must set
        // user before the dialog is created.
        addCells(listOf(PickerCell(R.string.report_user, "report_user", user.userid)))
    }

    override fun getTitleResourceId(): Int? {
        return R.string.more
    }

    override fun needConfirmButton(): Boolean {
        return false
    }
}
