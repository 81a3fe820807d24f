/*
 * Header cell for the group list. It holds an Int item that its binding never reads, shows the
 * signed-in user's image from SelfUserRepository, and opens GroupCreateActivity for a result. The
 * result comes back to the hosting activity under CREATE_GROUP_REQUEST_CODE.
 */
package com.weltario.weltario.group.cells

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.R
import com.weltario.weltario.group.activities.GroupCreateActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.loadWithGlideDrawable
import de.hdodenhof.circleimageview.CircleImageView

class GroupListFirstCell(any: Int) : SimpleCell<Int, GroupListFirstCell.GroupCellViewHolder>(any) {

    class GroupCellViewHolder(view: View): SimpleViewHolder(view) {
        val image: CircleImageView = view.findViewById(R.id.image)
        val button: Button = view.findViewById(R.id.button)
    }

    override fun onCreateViewHolder(parent: ViewGroup, cellView: View): GroupCellViewHolder {
        return GroupCellViewHolder(cellView)
    }

    override fun onBindViewHolder(holder: GroupCellViewHolder, position: Int, context: Context, payload: Any?) {
        holder.image.loadWithGlideDrawable(SelfUserRepository.getUserImageUrl(), R.drawable.icon_profile2, R.drawable.icon_profile2)
        // The host context must be a GroupListingActivity or a LanguageSupportActivity; any other
        // context makes the cast throw ClassCastException. Both branches use the same request
        // code, so the host's result handling can match on it.
        holder.button.setOnClickListener {
            if (context is GroupListingActivity)
                context.startActivityForResult(Intent(context, GroupCreateActivity::class.java), GroupListingActivity.CREATE_GROUP_REQUEST_CODE)
            else
                (context as LanguageSupportActivity).startActivityForResult(Intent(context, GroupCreateActivity::class.java), GroupListingActivity.CREATE_GROUP_REQUEST_CODE)
        }
    }

    override fun getLayoutRes(): Int {
        return R.layout.group_list_first_cell
    }

}
