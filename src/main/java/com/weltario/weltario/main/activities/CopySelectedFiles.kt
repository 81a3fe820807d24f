/*
 * Runs as the background block of an Anko async call. It fills tempFileList, which SaveAfterCopy
 * later passes to the activity's post methods.
 */
package com.weltario.weltario.main.activities

import android.content.ContentResolver
import android.content.ContentUris
import android.provider.MediaStore
import java.io.File
import org.jetbrains.anko.AnkoAsyncContext
import org.jetbrains.anko.onComplete
import org.threeten.bp.Instant
import com.weltario.weltario.utility.copyInputStreamToFile

// Copies each selected image into a temp file, then saves the post once done.
internal class CopySelectedFiles(val activity: AddPostActivity, private val resolver: ContentResolver, val tempFileList: MutableList<File>) : (AnkoAsyncContext<AddPostActivity>) -> Unit {

    override fun invoke(context: AnkoAsyncContext<AddPostActivity>) {
        activity.selectedFile.forEach{
            val timestamp = Instant.now().epochSecond.toString()
            val tempFile = File.createTempFile("TempImage",timestamp)
            // Each selected item is opened through the content resolver by its media id.
            val contentUri = ContentUris.withAppendedId(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    it.id)
            try {
                // If no stream is returned, the empty temp file is still added to the list.
                resolver.openInputStream(contentUri)?.let { tempFile.copyInputStreamToFile(it) }
                tempFileList.add(tempFile)

            } catch (e: Exception) {
                // A failed copy is only logged, and that image is left out of the list.
                e.printStackTrace()
            }
        }
        // SaveAfterCopy runs on the UI thread, and only if the activity is still alive.
        context.onComplete(SaveAfterCopy(this))
    }
}
