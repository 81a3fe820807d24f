/*
 * Builds a picker dialog with two actions for a post: sharing, which carries the whole post, and
 * reporting its author, which carries only the user id.
 */
package com.weltario.weltario.main.fragments

import com.weltario.weltario.R
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.data.DataPost

class PostMoreMenuFragment : PickerDialogFragment() {

    /**
     * Must be set before onDialogCreated runs, because that method reads it.
     */
    lateinit var post: DataPost

    override fun onDialogCreated() {
        super.onDialogCreated()

        addCells(
            arrayOf(
                PickerCell(R.string.share, "share_post", post),
                PickerCell(R.string.report_user, "report_user", post.user.userid)
            ).toList()
        )
    }

    override fun getTitleResourceId(): Int? = R.string.more

    override fun needConfirmButton() = false
}
