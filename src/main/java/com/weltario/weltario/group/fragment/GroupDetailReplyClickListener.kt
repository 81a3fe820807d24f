/*
 * Answers a group question from the group detail screen. A click opens a text input dialog, and a
 * non-empty confirmation posts the answer through the fragment's GroupViewModel. The result is
 * passed to AnswerConfirmHandler.
 */
package com.weltario.weltario.group.fragment

import android.text.Editable
import android.view.View
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

/**
 * Holds the question being answered so the click can send its id with the reply.
 */
class GroupDetailReplyClickListener(
    val fragment: GroupDetailFragment,
    private val groupQuestion: DataGroupQuestion
) : View.OnClickListener {

    override fun onClick(view: View?) {
        val text = fragment.getString(R.string.group_reply)
        val textInputDialog = GeneralTextInputDialogFragment.newInstance(text)
        textInputDialog.setCallback(object : AnswerConfirmListener(this@GroupDetailReplyClickListener, textInputDialog) {
            override fun onConfirm(editable: Editable) {
                // An empty reply returns without sending any request.
                if (editable.length <= 0) return
                // showError reports failures on the activity and the blocking loader covers the
                // request. The subscription is tied to the fragment's scopeProvider, and only
                // success reaches AnswerConfirmHandler.
                fragment.groupVm
                    .createGroupAnswer(groupQuestion.id, editable.toString())
                    .uiThread()
                    .showError(fragment.requireActivity())
                    .showBlockLoading(fragment.requireActivity(), true)
                    .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
                    .subscribeSuccess(AnswerConfirmHandler(this))
            }
        })
        // fragmentManager is forced non-null, so this expects the fragment to be attached when
        // clicked.
        textInputDialog.show(fragment.fragmentManager!!, "text_input")
    }
}
