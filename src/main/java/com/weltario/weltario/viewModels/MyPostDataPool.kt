/*
 * Gives the shared PostDataPool its data source. Every page this pool requests comes from
 * MainRepository.listMyPost, called with the pool's own cursor and hit.
 */
package com.weltario.weltario.viewModels

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable

internal class MyPostDataPool : PostDataPool() {
    
    /**
     * Each post in the returned page is itself wrapped in an Observable, matching the shape
     * PostDataPool expects.
     */
    override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        return MainRepository.listMyPost(cursor, hit)
    }
}
