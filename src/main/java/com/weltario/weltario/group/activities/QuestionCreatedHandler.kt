/*
 * Inserts a newly created question at the top of the on-screen Q&A preview after the send request
 * succeeds, clearing the input field and capping the list at six entries.
 */
package com.weltario.weltario.group.activities

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupQuestion

class QuestionCreatedHandler(private val activity: GroupDetailActivity) : (DataGroupQuestion) -> Unit {
   override fun invoke(question: DataGroupQuestion) {
      activity.findViewById<EditText>(R.id.group_q_and_a_question_et).setText("")
      // When the empty-state label is showing, the list is revealed and the size cap check below
      // is skipped.
      if (activity.findViewById<TextView>(R.id.group_detail_no_q_and_a).visibility == View.VISIBLE) {
         activity.findViewById<TextView>(R.id.group_detail_no_q_and_a).visibility = View.GONE
         activity.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).visibility = View.VISIBLE
      } else if (activity.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).childCount == 6) {
         // A full preview list drops its oldest entry, which sits at the bottom
         activity.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).removeViewAt(activity.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).childCount - 1)
      }
      val questionView = activity.createQuestionView(question)
      val bottomView = questionView.findViewById<TextView>(R.id.group_q_and_a_reply)
      // The reply row is hidden on the freshly added question.
      bottomView.visibility = View.GONE
      // Index 0 puts the newest question on top; if the list held 6, the bottom one was removed,
      // so the count stays 6.
      activity.findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).addView(questionView, 0)
   }
}
