/*
 * Pages through the followers or followees of one user with `FollowingDataPool`, and lets the
 * screen follow or unfollow users. `init` must run before any listing call.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.Constants
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.FollowingDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class FollowerViewModel: ViewModel() {

    private lateinit var repository: FollowingDataPool

    fun init(userId: Int, type: Int) {
        // Any type other than the two constants throws before `repository` is assigned.
        if (type != Constants.TYPE_FOLLOWEE && type != Constants.TYPE_FOLLOWER) throw Throwable("incompatible")
        repository = FollowingDataPool(type, userId)
    }

    /**
     * Each payload is itself an Observable of `DataUser`, not a plain user.
     */
    fun getlistingObs(): Observable<EventWithPayload<Observable<DataUser>>> = repository.dataObservalbe

    fun getMore() {
        repository.getMore()
    }

    /**
     * Returns true only when the pool reports more pages and no load is in progress. Use it as a
     * guard before calling `getMore`.
     */
    fun shouldLoadMore() = repository.hasMore && repository.notLoading

    fun followUser(userId: Int): Observable<Resource<Any>> = MainRepository.followUser(userId)

    fun unfollowUser(userId: Int): Observable<Resource<Any>> = MainRepository.unFollowUser(userId)

}
