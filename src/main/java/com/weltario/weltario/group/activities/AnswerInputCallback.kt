/*
 * Receives the text confirmed in the answer dialog and, when it is non-empty, asks the view model
 * to create an answer to the given question, handing the saved answer to AnswerCreatedHandler.
 */
package com.weltario.weltario.group.activities

import android.text.Editable
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class AnswerInputCallback(private val activity: GroupDetailActivity,
                          private val groupQuestion: DataGroupQuestion,
                          private val dialog: GeneralTextInputDialogFragment)
   : GeneralTextInputDialogFragment.GeneralTextInputDialogFragmentCallback {
   override fun onConfirm(editable: Editable) {
      // Empty input sends no request and leaves the dialog open, since the dismiss call only
      // happens in AnswerCreatedHandler after a successful save.
      if (editable.isNotEmpty()) {
         activity.groupVm.createGroupAnswer(groupQuestion.id, editable.toString())
             .uiThread()
             .showError(activity)
             .showBlockLoading(activity, true)
             .`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide))
             .subscribeSuccess(AnswerCreatedHandler(activity, dialog))
      }
   }
}
