/*
 * Stores a Google place ID and session token through its setters. createPost wraps the path in a
 * File and passes it, with title and content, to MainRepository.createVideoPost, returning its
 * observable Resource. Call the setters first, or the initial values are sent.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable
import java.io.File

class CreatPostViewModel: ViewModel() {
    var placeId = ""
    var sessionToken = ""

    fun setGooglePlaceId(string: String) {
        placeId = string
    }

    fun setGoogleSessionToken(string: String) {
        sessionToken = string
    }
    fun createPost(path: String, title: String, content: String): Observable<Resource<DataPost>> {
        val file = File(path)
        // locationId is null on every call.
        return MainRepository.createVideoPost(
                file,
                placeId = placeId,
                title = title,
                content = content,
                sessionToken = sessionToken,
                locationId = null
        )
    }
}
