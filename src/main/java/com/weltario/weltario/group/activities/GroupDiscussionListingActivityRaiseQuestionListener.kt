package com.weltario.weltario.group.activities

import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment

class GroupDiscussionListingActivityRaiseQuestionListener(val activity: GroupDiscussionListingActivity): View.OnClickListener {
    override fun onClick(v: View?) {
        val gtidf = GeneralTextInputDialogFragment.newInstance(activity.getString(R.string.group_q_and_a_raise_question))
        gtidf.setCallback(GroupDiscussionListingActivityRaiseQuestionCallback(this, gtidf))
        gtidf.show(activity.supportFragmentManager, "text_input")
    }
}
