/*
 * Shows a confirm/cancel dialog asking whether to leave the group and wires its confirm button to
 * GroupQuitConfirmClickListener, which gets this listener and the dialog.
 */
package com.weltario.weltario.group.fragment

import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment

internal class GroupQuitClickListener(
    val fragment: GroupDetailFragment,
    val dataGroup: DataGroup
) : View.OnClickListener {
    override fun onClick(p0: View?) {


        val dialog = GeneralConfirmCancelDialogFragment.newInstance(fragment.getString(R.string.group_quit_confirmation), fragment.getString(R.string.group_quit_confirmation_info), R.drawable.ic_warning, fragment.getString(R.string.group_quit_confirm), fragment.getString(R.string.back))
        // The literal is larger than Int allows, so Kotlin types it as Long, and toInt() keeps its
        // low 32 bits as an ARGB color.
        dialog.setConfirmTextColor(0xffb21515.toInt())
        dialog.setConfirmOnClickListener(GroupQuitConfirmClickListener(this, dialog))
        dialog.show(fragment.fragmentManager!!, "general_confirm_cancel_dialog")
    }
}
