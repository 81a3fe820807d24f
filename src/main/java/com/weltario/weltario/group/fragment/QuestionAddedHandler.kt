/*
 * After a question is created, clears the input and inserts its view, with the reply label hidden,
 * at the top of the Q&A preview list, swapping the empty-state text for the list the first time.
 */
package com.weltario.weltario.group.fragment

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupQuestion

internal class QuestionAddedHandler(private val owner: QuestionSendClickListener) : (DataGroupQuestion) -> Unit {
    override fun invoke(it: DataGroupQuestion) {
        owner.fragment.requireView().findViewById<EditText>(R.id.group_q_and_a_question_et).setText("")
        // Trimming runs only in the else branch, so when the empty-state text was showing, the
        // list size is not checked.
        if (owner.fragment.requireView().findViewById<TextView>(R.id.group_detail_no_q_and_a).visibility == View.VISIBLE) {
            owner.fragment.requireView().findViewById<TextView>(R.id.group_detail_no_q_and_a).visibility = View.GONE
            owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).visibility = View.VISIBLE
        } else {
            // the preview list holds at most six entries; drop the oldest one at the end
            if (owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).childCount == 6) {
                owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).removeViewAt(owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).childCount - 1)
            }
        }
        val view = owner.fragment.createQuestionView(it)
        view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility = View.GONE
        // Index 0 puts the newest first, so the last child is the oldest; for example, six
        // children drop the last one, then this makes six again.
        owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).addView(view, 0)
    }
}
