/*
 * On a click, opens a text input dialog titled with the raise-question string. It attaches a
 * callback that reaches the activity through this listener and receives the dialog so it can
 * dismiss it after a successful post.
 */
package com.weltario.weltario.group.activities

import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment

class GroupDiscussionListingActivityRaiseQuestionListener(val activity: GroupDiscussionListingActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val inputDialog = GeneralTextInputDialogFragment.newInstance(activity.getString(R.string.group_q_and_a_raise_question))
        inputDialog.setCallback(GroupDiscussionListingActivityRaiseQuestionCallback(this, inputDialog))
        inputDialog.show(activity.supportFragmentManager, "text_input")
    }
}
