/*
 * Backs another user's profile screen: init stores the user id and builds three paging pools, for
 * pinned posts, the user's posts and itineraries, each overriding createDataCall to fetch a
 * cursor/hit page from MainRepository. The observable getters expose each pool's event stream, and
 * the getMore methods ask a pool for its next page, so init must run before any of them or the
 * lateinit pools throw. User, follow, unfollow and post-count calls build new repository
 * observables from the stored id.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable

class OtherProfileViewModel : ViewModel() {

    /**
     * Stays -1 until init runs, so user, follow and count calls made earlier send -1 as the id.
     */
    private var userId = -1;

    lateinit var pinRepository: PostDataPool

    lateinit var userPostRepository: PostDataPool

    lateinit var itinRepository: GeneralDataPool<DataUserItin>


    fun init(id: Int) {
        userId = id

        pinRepository = object : PostDataPool() {
            override fun createDataCall(
                cursor: Int,
                hit: Int
            ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
                return MainRepository.listPinnedPost(userId, cursor, hit)
            }
        }

        userPostRepository = object : PostDataPool() {
            override fun createDataCall(
                cursor: Int,
                hit: Int
            ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
                // Captures the init argument instead of reading userId; the two match because each
                // init call rebuilds all three pools.
                return MainRepository.listOtherPost(id, cursor, hit)
            }
        }

        itinRepository =
            object : GeneralDataPool<DataUserItin>() {
                override fun createDataCall(
                    cursor: Int,
                    hit: Int
                ): Observable<Resource<ReturnQuery<DataUserItin>>> {
                    return MainRepository.listOthersItin(userId, cursor, hit)
                }

            }
    }

    fun getPinObs(): Observable<EventWithPayload<Observable<DataPost>>> {
        return pinRepository.dataObservalbe
    }

    fun getPostObs(): Observable<EventWithPayload<Observable<DataPost>>> {
        return userPostRepository.dataObservalbe
    }

    fun getItinOb(): Observable<EventWithPayload<DataUserItin>> {
        return itinRepository.dataObservalbe
    }

    fun getMorePin() {
        pinRepository.getMore()
    }

    fun getMorePost() {
        userPostRepository.getMore()
    }

    fun getMoreItin() {
        itinRepository.getMore()
    }

    fun getUserOBs(): Observable<Resource<Observable<DataUser>>> {
        return MainRepository.getUser(userId)
    }

    fun followUser(): Observable<Resource<Any>> {
        return MainRepository.followUser(userId)
    }

    fun unfollowUser(): Observable<Resource<Any>> {
        return MainRepository.unFollowUser(userId)
    }


    /**
     * Requests a one-item page from cursor 0 only to read num_results; responses whose data is
     * null emit nothing rather than a zero.
     */
    fun getPostCount(): Observable<Int> {
        return MainRepository.listOtherPost(userId, 0, 1)
            .filter {
                it.data != null
            }
            .map {
                it.data?.num_results ?: 0
            }
    }


}
