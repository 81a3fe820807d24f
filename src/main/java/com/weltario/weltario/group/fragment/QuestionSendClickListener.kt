/*
 * When the field is not empty, sends the question text through the group view model, blocks the
 * activity with a loading indicator and hands the created question to QuestionAddedHandler.
 */
package com.weltario.weltario.group.fragment

import android.view.View
import android.widget.EditText
import com.weltario.weltario.R
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

internal class QuestionSendClickListener(val fragment: GroupDetailFragment) : View.OnClickListener {
    override fun onClick(p0: View?) {
        // Empty input does nothing, but text made only of whitespace still passes; AutoDispose
        // binds the request to the fragment's scope.
        if (fragment.requireView().findViewById<EditText>(R.id.group_q_and_a_question_et).text.isNotEmpty()) {
            fragment.groupVm.createGroupQuestion(fragment.requireView().findViewById<EditText>(R.id.group_q_and_a_question_et).text.toString())
                .uiThread()
                .showBlockLoading(fragment.requireActivity())
                .`as`(AutoDispose.autoDisposable(fragment.scopeProvider))
                .subscribeSuccess(QuestionAddedHandler(this))
        }
    }

}
