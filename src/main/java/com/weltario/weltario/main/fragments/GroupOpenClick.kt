package com.weltario.weltario.main.fragments

import android.content.Intent
import android.view.View
import com.weltario.weltario.Constants
import com.weltario.weltario.group.activities.GroupDetailActivity
import com.weltario.weltario.group.data.DataGroup

/**
 * Opens the detail of a group. The host activity receives the result under
 * request code 400, which makes HomeFragment reload its groups.
 */
class GroupOpenClick(private val owner: GroupListConsumer, private val group: DataGroup, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.fragment.requireActivity().startActivityForResult(
            Intent(owner.fragment.context, GroupDetailActivity::class.java)
                .putExtra(Constants.GROUP_ID_TAG, group.id)
                .putExtra(Constants.POSITION, position), 400
        )
    }
}
