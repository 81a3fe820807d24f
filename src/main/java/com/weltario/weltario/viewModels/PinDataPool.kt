/*
 * Points the shared PostDataPool at pinned posts. Each page request asks
 * MainRepository.listPinnedPost for the current user's pins, using the pool's cursor and hit.
 */
package com.weltario.weltario.viewModels

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import io.reactivex.Observable

internal class PinDataPool : PostDataPool() {
    override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        // When SelfUserRepository has no user ID, -1 is sent as the user ID and the request is
        // still made.
        return MainRepository.listPinnedPost(SelfUserRepository.getUserID() ?: -1, cursor, hit)
    }
}
