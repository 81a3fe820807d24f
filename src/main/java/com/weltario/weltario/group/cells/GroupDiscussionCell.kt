/*
 * Displays one DataGroupDiscussion as a list row. onCreateViewHolder wraps the view inflated from
 * getLayoutRes in a holder that looks up its widgets once. onBindViewHolder then fills the holder
 * with the group member's name and image and with the discussion text.
 */
package com.weltario.weltario.group.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.utility.loadWithGlideDrawable
import de.hdodenhof.circleimageview.CircleImageView

class GroupDiscussionCell(discussion: DataGroupDiscussion): SimpleCell<DataGroupDiscussion, GroupDiscussionCell.GroupDiscussionCellViewHolder>(discussion) {


    /**
     * The widgets are resolved once, when the holder is built, so each rebind skips findViewById;
     * if any of these ids is missing from group_discussion_cell, building the holder throws.
     */
    class GroupDiscussionCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image: CircleImageView = view.findViewById(R.id.user_image)
        val name: TextView = view.findViewById(R.id.user_name)
        val discussion: TextView = view.findViewById(R.id.discussion)
    }

    interface GroupDiscussionCellCallback {
        fun onReplyClick(position: Int, discussion: DataGroupDiscussion)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): GroupDiscussionCellViewHolder {
        return GroupDiscussionCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: GroupDiscussionCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.group_member.name
        // The image URL is null when the member's user has no image, and icon_profile2 is passed
        // for both drawable arguments.
        holder.image.loadWithGlideDrawable(item.group_member.user.image?.url, R.drawable.icon_profile2, R.drawable.icon_profile2)
        holder.discussion.text = item.discussion

    }

    override fun getLayoutRes(): Int {
        return R.layout.group_discussion_cell
    }

}
