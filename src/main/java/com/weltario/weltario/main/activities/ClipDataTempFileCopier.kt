/*
 * Runs as an Anko async task: it copies the content behind each clip item into its own temp file
 * on the background thread, adds every file to the activity's shared tempFileList, and then
 * dismisses the loading dialog and renders the list on the UI thread.
 */
package com.weltario.weltario.main.activities

import android.content.ClipData
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.threeten.bp.Instant
import com.weltario.weltario.utility.copyInputStreamToFile

/** Copies every item of the clip data into a temp file, then shows the images on the UI thread. */
internal class ClipDataTempFileCopier(private val activity: CreateLocationReviewActivity, private val clipData: ClipData) :
    (AnkoAsyncContext<CreateLocationReviewActivity>) -> Unit {
    override fun invoke(it: AnkoAsyncContext<CreateLocationReviewActivity>) {
        for (i in 0 until clipData.itemCount) {
            val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
            // If the resolver returns no stream, the temp file stays empty but is still added to
            // the list.
            activity.contentResolver.openInputStream(clipData.getItemAt(i).uri)?.let { tempFile.copyInputStreamToFile(it) }
            activity.tempFileList.add(tempFile)
        }
        it.uiThread {
            activity.popLoadingDialog()
            activity.showImages()
        }
    }
}
