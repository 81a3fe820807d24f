/*
 * Reacts to a saved group answer by closing the input dialog and reloading the group, whose result
 * goes to AnswerLoadedConsumer.
 */
package com.weltario.weltario.group.activities

import com.weltario.weltario.group.data.DataGroupAnswer
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class AnswerCreatedHandler(private val activity: GroupDetailActivity, private val dialog: GeneralTextInputDialogFragment) : (DataGroupAnswer) -> Unit {
   override fun invoke(answer: DataGroupAnswer) {
      // The dialog is dismissed before the reload starts, so it closes even if reloading fails.
      dialog.dismiss()
      activity.groupVm.getGroup()
          .uiThread()
          .`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide))
          .subscribe(AnswerLoadedConsumer(activity))
   }
}
