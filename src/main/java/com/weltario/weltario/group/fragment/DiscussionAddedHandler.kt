/*
 * After a discussion is created, clears the input field and appends the discussion's view to the
 * bottom of the preview list, swapping the empty-state text for the list the first time.
 */
package com.weltario.weltario.group.fragment

import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupDiscussion

internal class DiscussionAddedHandler(private val owner: DiscussionSendClickListener) : (DataGroupDiscussion) -> Unit {
    override fun invoke(it: DataGroupDiscussion) {
        owner.fragment.requireView().findViewById<EditText>(R.id.group_discussion_et).setText("")
        // The swap happens only while the empty-state text is still showing, so it runs once per
        // empty list.
        if (owner.fragment.requireView().findViewById<TextView>(R.id.group_detail_no_discussion).visibility == View.VISIBLE) {
            owner.fragment.requireView().findViewById<TextView>(R.id.group_detail_no_discussion).visibility = View.GONE
            owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout).visibility = View.VISIBLE
        }
        // the preview list holds at most six entries; drop the oldest one
        if (owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout).childCount == 6) {
            owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout).removeViewAt(0)
        }

        // New entries go last, so index 0 is always the oldest; for example, six children drop to
        // five, then this makes six again.
        owner.fragment.requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout).addView(owner.fragment.createDiscussionView(it))
    }
}
