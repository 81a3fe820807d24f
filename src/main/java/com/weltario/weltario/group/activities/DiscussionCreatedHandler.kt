/*
 * Adds a newly created discussion to the on-screen preview list after the send request succeeds,
 * clearing the input and swapping the empty-state label for the list.
 */
package com.weltario.weltario.group.activities

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupDiscussion

class DiscussionCreatedHandler(private val activity: GroupDetailActivity) : (DataGroupDiscussion) -> Unit {
   override fun invoke(discussion: DataGroupDiscussion) {
      activity.findViewById<EditText>(R.id.group_discussion_et).setText("")
      // The first discussion replaces the empty-state label with the list; later ones skip this
      // branch.
      if (activity.findViewById<TextView>(R.id.group_detail_no_discussion).visibility == View.VISIBLE) {
         activity.findViewById<TextView>(R.id.group_detail_no_discussion).visibility = View.GONE
         activity.findViewById<LinearLayout>(R.id.group_discussion_list_layout).visibility = View.VISIBLE
      }
      // A full preview list drops its oldest entry, which sits at the top
      if (activity.findViewById<LinearLayout>(R.id.group_discussion_list_layout).childCount == 6) {
         activity.findViewById<LinearLayout>(R.id.group_discussion_list_layout).removeViewAt(0)
      }
      // New entries go at the bottom; with 6 children, removing index 0 first keeps the list at 6
      // after this add.
      activity.findViewById<LinearLayout>(R.id.group_discussion_list_layout).addView(activity.createDiscussionView(discussion))
   }
}
