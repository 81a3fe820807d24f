/*
 * Opens a confirm/cancel dialog asking whether to quit the group and wires its confirm button to
 * QuitConfirmClickListener, which reads this listener's activity and dataGroup.
 */
package com.weltario.weltario.group.activities

import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment

class QuitGroupClickListener(val activity: GroupDetailActivity,
                             val dataGroup: DataGroup) : View.OnClickListener {
   override fun onClick(v: View?) {
      val title = activity.getString(R.string.group_quit_confirmation)
      val info = activity.getString(R.string.group_quit_confirmation_info)
      val dialog = GeneralConfirmCancelDialogFragment
          .newInstance(title,
                       info,
                       R.drawable.ic_warning,
                       activity.getString(R.string.group_quit_confirm),
                       activity.getString(R.string.back))
      // The hex literal is a Long in Kotlin, so toInt() turns it into an Int ARGB colour.
      dialog.setConfirmTextColor(0xFFB21515.toInt())
      dialog.setConfirmOnClickListener(QuitConfirmClickListener(this, dialog))
      dialog.show(activity.supportFragmentManager, "general_confirm_cancel_dialog")
   }
}
