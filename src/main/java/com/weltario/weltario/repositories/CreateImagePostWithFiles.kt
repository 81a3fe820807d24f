/*
 * Builds and sends an image post from the given files, with content, title, session token and
 * place or location fixed when the instance is made. Without a placeId the post is tied to
 * locationId; otherwise it is tied to place_id. Both paths send the server locale from
 * WeltarioPreferenceManager and wrap the response with mapToResource.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCreateImagePostRequest
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataPost

import io.reactivex.Observable

class CreateImagePostWithFiles(
        private val placeId: String?,
        private val content: String,
        private val title: String,
        private val sessionToken: String,
        private val locationId: String?
) : (List<DataFile>) -> Observable<Resource<DataPost>> {
    override fun invoke(files: List<DataFile>): Observable<Resource<DataPost>> {
        // Null and empty placeId both take this path. A null locationId then makes the !! throw
        // NullPointerException while the request is built, so no call is sent.
        return if (placeId.isNullOrEmpty()) mapToResource(
                NewWeltarioAPIConnect.connect.createImagePost(
                        DataCreateImagePostRequest(
                                content,
                                WeltarioPreferenceManager.getServerNeededLocale(),
                                locationId!!,
                                title = title,
                                images = files,
                                sessiontoken = sessionToken)))
        else {
            // A non-empty placeId is sent as place_id, and locationId is not passed.
            mapToResource(
                    NewWeltarioAPIConnect.connect.createImagePost(
                            DataCreateImagePostRequest(
                                    content,
                                    WeltarioPreferenceManager.getServerNeededLocale(),
                                    title = title,
                                    place_id = placeId,
                                    images = files,
                                    sessiontoken = sessionToken)))
        }
    }
}
