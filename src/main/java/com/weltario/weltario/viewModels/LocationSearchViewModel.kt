/*
 * Turns search text into location lookups: setkeyword joins the stored city and keyword into one
 * query and pushes it into a subject, whose observable sends each query to MainRepository with one
 * session token kept for the view model's life; switchMap drops the previous request when a newer
 * query arrives.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.GoogleLocationReturn
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

import java.util.UUID

class LocationSearchViewModel : ViewModel() {

    var keyword = ""
    var city = ""
    val sessionToken = UUID.randomUUID().toString()

    private val keywordSource = PublishSubject.create<String>()
    val observable: Observable<Resource<GoogleLocationReturn>> = keywordSource
        .switchMap {
            MainRepository.listGoogleLocation(
                WeltarioPreferenceManager.getServerNeededLocale(),
                it, sessionToken
            )
        }

    fun setkeyword(value: String) {
        // Empty input emits nothing, so the last results and keyword stay in place when the field
        // is cleared.
        if (value.isEmpty()) return

        keyword = value
        // The query is built when a keyword is set, so a later setcity call only affects later
        // keywords.
        keywordSource.onNext("$city $keyword")
    }

    fun setcity(value: String) {
        city = value
    }

}
