package com.weltario.weltario.main.fragments

import android.content.Intent
import android.view.View
import com.weltario.weltario.Constants
import com.weltario.weltario.group.activities.GroupApplicationActivity
import com.weltario.weltario.group.data.DataGroup

/**
 * Opens the application form of an open group. The host activity receives the result under
 * request code 400, which makes HomeFragment reload its groups.
 */
class GroupRequestClick(private val owner: GroupListConsumer, private val group: DataGroup, private val position: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        owner.fragment.requireActivity().startActivityForResult(
            Intent(owner.fragment.context, GroupApplicationActivity::class.java)
                .putExtra(Constants.GROUP_ID_TAG, group.id)
                .putExtra(Constants.POSITION, position), 400
        )
    }
}
