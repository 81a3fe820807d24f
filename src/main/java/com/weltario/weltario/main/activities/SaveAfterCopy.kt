/*
 * Runs after copying and sends the temp files to an edit when in edit mode, otherwise to a new
 * post.
 */
package com.weltario.weltario.main.activities

import android.widget.CheckBox
import com.weltario.weltario.R

internal class SaveAfterCopy(private val task: CopySelectedFiles) : (AddPostActivity) -> Unit {
    override fun invoke(activity: AddPostActivity) {
        if (task.activity.editMode)
            task.activity.editImagePost(task.activity.isPost, task.tempFileList)
        else {
            // The checkbox state sets createImagePost's first argument.
            val checkbox = task.activity.findViewById<CheckBox>(R.id.add_post_also_check_box)
            task.activity.createImagePost(checkbox.isChecked, task.tempFileList)
        }
    }
}
