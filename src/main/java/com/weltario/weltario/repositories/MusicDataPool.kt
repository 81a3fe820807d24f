/*
 * Supplies a paging data pool of Music items by forwarding each cursor and page size to
 * MainRepository.listMusic for the one music type given at construction.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.video.DataClasses.Music

import io.reactivex.Observable

class MusicDataPool(val musicTypeID: Int) : GeneralDataPool<Music>(){

    override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<Music>>> {
        return MainRepository.listMusic(cursor,hit,musicTypeID)
    }
}
