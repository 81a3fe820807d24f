/*
 * Drives a post detail list that pages through a PostDataPool, either one handed in by the caller
 * or a new empty one. The constructor subscribes to self-user changes and reloads the current pool
 * on each later change, and onCleared disposes that subscription. Single-post, pin and follow
 * actions go straight to MainRepository.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class PostDetailViewModel : ViewModel() {

    private var repository = PostDataPool()

    private var initPosition = 0

    private val userDisposable: Disposable

    init {
        //skip the current user value; only later user changes reload the posts
        userDisposable = SelfUserRepository.userChangeObs().skip(1).uiThread().subscribe {
            // Reads repository when the change arrives, so the pool set by init is the one
            // reloaded.
            repository.reload()
        }
    }

    fun getPostListEventObservable(): Observable<EventWithPayload<Observable<DataPost>>> {
        return repository.dataObservalbe
    }

    /**
     * Observers taken from getPostListEventObservable before this call stay on the old pool, so
     * call init first.
     */
    fun init(pool: PostDataPool?, initPos: Int = 0) {
        repository = pool ?: PostDataPool()
        initPosition = initPos
    }

    fun getPostById(postId: Int): Observable<Resource<DataPost>> {
        return MainRepository.getPost(postId)
    }

    fun getMore() {
        repository.getMore()
    }

    fun pinPost(postID: Int, pin: Boolean): Observable<Resource<Any>> {
        return MainRepository.pinUnPinPost(postID, pin)
    }

    fun followUser(userId: Int): Observable<Resource<Any>> {
        return MainRepository.followUser(userId)
    }

    override fun onCleared() {
        super.onCleared()
        userDisposable.dispose()
    }

}
