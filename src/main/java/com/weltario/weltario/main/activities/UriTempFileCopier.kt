package com.weltario.weltario.main.activities

import android.net.Uri
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.uiThread
import org.threeten.bp.Instant
import com.weltario.weltario.utility.copyInputStreamToFile

/** Copies the content behind the uri into a temp file, then shows the images on the UI thread. */
internal class UriTempFileCopier(private val activity: CreateLocationReviewActivity, private val uri: Uri): (AnkoAsyncContext<CreateLocationReviewActivity>) -> Unit {
    /**
     * Runs on the background thread of doAsync and copies a single uri.
     */
    override fun invoke(it: AnkoAsyncContext<CreateLocationReviewActivity>) {
        val tempFile = File.createTempFile("ReviewTempData", Instant.now().epochSecond.toString())
        // If no stream opens, the empty temp file is still listed and shown.
        activity.contentResolver.openInputStream(uri)?.let { tempFile.copyInputStreamToFile(it) }
        activity.tempFileList.add(tempFile)
        it.uiThread {
            activity.popLoadingDialog()
            activity.showImages()
        }
    }
}
