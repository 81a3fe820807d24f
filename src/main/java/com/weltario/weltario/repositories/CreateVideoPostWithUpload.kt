/*
 * Creates a video post from the result of a video upload, with content, title, session token and
 * place or location fixed when the instance is made. The request uses place_id when placeId has
 * text and locationId otherwise, and both paths carry the server locale. The response goes through
 * mapToResource.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCreateVideoPostRequest
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataVideoUploadReturn

import io.reactivex.Observable

/**
 * Each instance is bound to one post's fields and is invoked with the upload result for that post.
 */
class CreateVideoPostWithUpload(
        private val placeId: String?,
        private val content: String,
        private val title: String,
        private val sessionToken: String,
        private val locationId: String?
) : (DataVideoUploadReturn) -> Observable<Resource<DataPost>> {
    /**
     * Receives the result of the video upload and attaches it to the request as video.
     */
    override fun invoke(uploadInfo: DataVideoUploadReturn): Observable<Resource<DataPost>> {
        // An empty placeId is handled the same as null. In that case a null locationId makes the
        // !! throw NullPointerException before the createVideoPost call is made.
        return if (placeId.isNullOrEmpty()) mapToResource(
                NewWeltarioAPIConnect.connect.createVideoPost(
                        DataCreateVideoPostRequest(
                                content,
                                WeltarioPreferenceManager.getServerNeededLocale(),
                                locationId!!,
                                title = title,
                                video = uploadInfo,
                                sessiontoken = sessionToken)))
        else {
            // A non-empty placeId is sent as place_id, and locationId is not passed.
            mapToResource(
                    NewWeltarioAPIConnect.connect.createVideoPost(
                            DataCreateVideoPostRequest(
                                    content,
                                    WeltarioPreferenceManager.getServerNeededLocale(),
                                    title = title,
                                    place_id = placeId,
                                    video = uploadInfo,
                                    sessiontoken = sessionToken)))
        }
    }
}
