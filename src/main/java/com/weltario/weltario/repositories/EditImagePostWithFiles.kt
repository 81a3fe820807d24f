/*
 * Edits an image post's title and images, sending the images kept from before followed by the
 * newly given files.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.main.data.DataEditImagePostRequest
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataPost

import io.reactivex.Observable

class EditImagePostWithFiles(
        private val existingImages: List<DataFile>,
        private val postId: Int,
        private val title: String
) : (List<DataFile>) -> Observable<Resource<DataPost>> {
    override fun invoke(files: List<DataFile>): Observable<Resource<DataPost>> {

        // A fresh list leaves existingImages unchanged. Order is existing first, then new, so with
        // 2 kept and 1 new the request carries 3 images in that order.
        val allFiles: MutableList<DataFile> = mutableListOf()
        allFiles.addAll(existingImages)
        allFiles.addAll(files)

        return mapToResource(
                NewWeltarioAPIConnect.connect.editImagePost(
                        postId,
                        DataEditImagePostRequest(
                                title = title,
                                images = allFiles)))
    }
}
