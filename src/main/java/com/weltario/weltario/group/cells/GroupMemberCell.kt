/*
 * Shows one group member as a list row: the cell supplies the user_row_cell layout, the view
 * holder looks up the image, name and button views once, and onBindViewHolder fills them from the
 * wrapped DataGroupMember on each bind. A button click goes to an optional callback, which gets no
 * details of the member.
 */
package com.weltario.weltario.group.cells

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.utility.loadWithGlideDrawable
import de.hdodenhof.circleimageview.CircleImageView

/**
 * The callback is null by default, so the cell can be built without one.
 */
class GroupMemberCell(groupMember: DataGroupMember,
                      val groupMemberCellCallback: GroupMemberCellCallback? = null)
    : SimpleCell<DataGroupMember, GroupMemberCell.GroupMemberCellViewHolder>(groupMember) {

    interface GroupMemberCellCallback {
        fun onActionButtonClick()
    }


    class GroupMemberCellViewHolder(view: View) : SimpleViewHolder(view) {
        val image = view.findViewById<CircleImageView>(R.id.user_image)
        val name = view.findViewById<TextView>(R.id.user_name)
        val button = view.findViewById<Button>(R.id.action_button)

    }

    override fun getLayoutRes(): Int {
        return R.layout.user_row_cell
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): GroupMemberCellViewHolder {
        return GroupMemberCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: GroupMemberCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.name.text = item.name

        // A member without a user image gives a null URL, and icon_profile2 is passed for both
        // fallback drawables.
        holder.image.loadWithGlideDrawable(item.user.image?.url, R.drawable.icon_profile2, R.drawable.icon_profile2)

        holder.button.text = context.getString(R.string.view)

        // With no callback, no click listener is set here, but the button still shows its label.
        if (groupMemberCellCallback != null) {
            holder.button.setOnClickListener {
                groupMemberCellCallback.onActionButtonClick()
            }
        }
    }

}
