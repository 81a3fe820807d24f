/*
 * Handles confirmation of the raise-question dialog. Non-empty text is sent to the group view
 * model to create a discussion, passing through the error and block-loading helpers on the
 * activity. AutoDispose binds the subscription to the activity's scope. On success the new
 * discussion becomes a cell at index 0, the list scrolls there, the activity result is set to OK
 * and the dialog closes.
 */
package com.weltario.weltario.group.activities

import android.app.Activity
import android.text.Editable
import com.weltario.weltario.group.cells.GroupDiscussionCell
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class GroupDiscussionListingActivityRaiseQuestionCallback(val listener: GroupDiscussionListingActivityRaiseQuestionListener,
                                         val inputDialog: GeneralTextInputDialogFragment)
    : GeneralTextInputDialogFragment.GeneralTextInputDialogFragmentCallback {
    override fun onConfirm(editable: Editable) {
        // Empty input does nothing and leaves the dialog open.
        if(editable.isNotEmpty()){
            listener.activity.groupVm.createGroupDiscussion(editable.toString())
            .uiThread()
            .showError(listener.activity)
            .showBlockLoading(listener.activity)
            .`as`(AutoDispose.autoDisposable(listener.activity.onDestroyScopeProvide))
            .subscribeSuccess{
                listener.activity.groupDiscussionListingRv.addCell(0, GroupDiscussionCell(it))
                listener.activity.groupDiscussionListingRv.scrollToPosition(0)
                listener.activity.setResult(Activity.RESULT_OK)
                inputDialog.dismiss()
            }
        }
    }
}
