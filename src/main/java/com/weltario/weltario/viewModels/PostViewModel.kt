/*
 * Holds the draft state for creating or editing a post and forwards it to MainRepository. The
 * setters fill postId, the place id, the session token and the location id. createVideoPost and
 * createImagePost send these values with the title and content, while editImagePost uses only
 * postId with the new and kept images. loadPlan fetches a plan separately.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

import java.io.File

class PostViewModel : ViewModel() {

    /**
     * -1 and the empty strings are the values sent when the matching setters were not called
     * before a create or edit.
     */
    var postId = -1
    var placeId = ""
    var sessionToken = ""
    var locationId = ""


    fun loadPlan(planId: Int): Observable<Resource<DataPlan>> =
        MainRepository.getPlan(planId)


    fun setDataPostId(postId: Int) {
        this.postId = postId
    }

    fun createVideoPost(
        path: String, title: String,
        content: String
    ): Observable<Resource<DataPost>> {

        // Only wraps the path; the file's existence is not checked here.
        val file = File(path)

        return MainRepository.createVideoPost(
            file, placeId, title, content, sessionToken, locationId
        )
    }

    fun createImagePost(
        files: List<File>, title: String,
        content: String
    ): Observable<Resource<DataPost>> {

        return MainRepository.createImagePost(
            files, placeId, title, content, sessionToken, locationId
        )
    }

    fun editImagePost(files: List<File>, existingImages: List<DataFile>, title: String):Observable<Resource<DataPost>>{
        return MainRepository.editImagePost(postId, files,existingImages, title)
    }

    fun setGooglePlaceId(value: String) {
        placeId = value
    }

    fun setGoogleSessionToken(value: String) {
        sessionToken = value
    }

    fun setPostLocationId(locationId: String) {
        this.locationId = locationId
    }


}
