/*
 * On a click, opens a text input dialog titled with the reply string and attaches an answer
 * callback that is given the activity, the question being answered and the dialog itself.
 */
package com.weltario.weltario.group.activities

import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment

class GroupDetailActivityReplyClick(val activity: GroupDetailActivity, val groupQuestion: DataGroupQuestion): View.OnClickListener{
    override fun onClick(v: View?) {
        val inputDialog = GeneralTextInputDialogFragment.newInstance(activity.getString(R.string.group_reply))
        inputDialog.setCallback(AnswerInputCallback(activity, groupQuestion, inputDialog))
        // The "text_input" tag is the name under which the fragment manager holds the dialog.
        inputDialog.show(activity.supportFragmentManager, "text_input")
    }
}
