/*
 * A confirm-only picker dialog; confirming finishes the hosting activity, if there is one.
 */
package com.weltario.weltario.itin.fragment

import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.PickerDialogFragment

class ItinConfirmExitFragment: PickerDialogFragment() {
    override fun getTitleResourceId(): Int? = R.string.itin_confirm_exit

    override fun handleConfirmClick() {
        activity?.finish()
    }
}
