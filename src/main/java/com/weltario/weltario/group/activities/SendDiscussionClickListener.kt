/*
 * Sends the text typed into the discussion field as a new group discussion and passes the created
 * item to DiscussionCreatedHandler, which updates the preview list.
 */
package com.weltario.weltario.group.activities

import android.view.View
import android.widget.EditText
import com.weltario.weltario.R
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class SendDiscussionClickListener(private val activity: GroupDetailActivity) : View.OnClickListener {
   
   override fun onClick(v: View?) {
      // Only zero-length text is skipped; whitespace-only text is still sent.
      if (activity.findViewById<EditText>(R.id.group_discussion_et).text.isNotEmpty()) {
         activity.groupVm.createGroupDiscussion(activity.findViewById<EditText>(R.id.group_discussion_et).text.toString())
             .uiThread()
             .showBlockLoading(activity)
             .`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide))
             .subscribeSuccess(DiscussionCreatedHandler(activity))
      }
   }
}
