/*
 * Builds the multipart video upload request from server-issued upload parameters and returns its
 * result as a Resource stream. Each text field from the parameters is wrapped as a text/plain
 * body, then sent together with the host and the video part given at construction.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.main.data.DataVideoUploadResource
import com.weltario.weltario.main.data.DataVideoUploadReturn

import io.reactivex.Observable

import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody

class UploadVideoRequest(private val videoPart: MultipartBody.Part) : (DataVideoUploadResource) -> Observable<Resource<DataVideoUploadReturn>> {

    override fun invoke(t: DataVideoUploadResource): Observable<Resource<DataVideoUploadReturn>> {
        val api = NewWeltarioAPIConnect.connect
        val host = t.host

        val accessIdString = RequestBody.create("text/plain".toMediaTypeOrNull(), t.access_id)
        val policyString = RequestBody.create("text/plain".toMediaTypeOrNull(), t.policy)
        val signatureString = RequestBody.create("text/plain".toMediaTypeOrNull(), t.signature)
        val pathString = RequestBody.create("text/plain".toMediaTypeOrNull(), t.path)
        val callbackString = RequestBody.create("text/plain".toMediaTypeOrNull(), t.callback)
        // The fixed value 201 is sent as its own text field alongside the other parts.
        val successCode = RequestBody.create("text/plain".toMediaTypeOrNull(), "201")

        return api.uploadVideo(
            host,
            accessIdString,
            policyString,
            signatureString,
            pathString,
            callbackString,
            successCode,
            videoPart
        )
            .mapToResource()
    }
}
