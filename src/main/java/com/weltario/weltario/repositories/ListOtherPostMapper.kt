/*
 * Stores the given post in the database through MainRepository, then hands back the observable
 * MainRepository builds from it.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.DataPost

import io.reactivex.Observable

object ListOtherPostMapper : (DataPost) -> Observable<DataPost> {
    override fun invoke(post: DataPost): Observable<DataPost> {
        MainRepository.putDataPostInDB(post)
        return MainRepository.convertDataPostToObservable(post)
    }
}
