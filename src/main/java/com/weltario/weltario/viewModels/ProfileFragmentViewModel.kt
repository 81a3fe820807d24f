/*
 * Holds the three paging pools a profile screen shows: pinned posts, own posts and itineraries.
 * The view model passes each pool's stream and its load-more and reload calls straight through. It
 * also reloads itineraries whenever the user's itinerary count changes.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.SelfUserRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable

class ProfileFragmentViewModel : ViewModel() {


    /**
     * These three lateinit pools are assigned in init before any getter can run, so callers never
     * reach an unset pool.
     */
    lateinit var myPostRepos: PostDataPool
    lateinit var pinRepos: PostDataPool
    lateinit var itinRepository: GeneralDataPool<DataUserItin>
    private val disposable = CompositeDisposable()

    fun getPinObs(): Observable<EventWithPayload<Observable<DataPost>>> {
        return pinRepos.dataObservalbe
    }

    fun getMorePin() {
        pinRepos.getMore()
    }

    fun getMyPostObs(): Observable<EventWithPayload<Observable<DataPost>>> {
        return myPostRepos.dataObservalbe
    }

    fun getMoreMypost() {
        myPostRepos.getMore()
    }

    fun getItinObs(): Observable<EventWithPayload<DataUserItin>> {
        return itinRepository.dataObservalbe
    }

    fun getMoreItin() {
        itinRepository.getMore()
    }

    fun reloadPinRepos() {
        pinRepos.reload()
    }

    /**
     * The pools are created before the subscription below, because its callback reads
     * itinRepository.
     */
    init {
        refreshItinRepos()
        refreshPinRepos()
        refreshPostRepos()
        // The itinerary count maps to -1 when absent. distinctUntilChanged plus skip(1) drop the
        // first value and any repeats, so the reloads match real count changes: 3, 3, 4 reloads
        // once.
        disposable.add(SelfUserRepository.getSelfUser()
                .map { t -> t.user?.stats?.itineraries ?: -1 }
                .distinctUntilChanged()
                .skip(1)
                .subscribe { itinRepository.reload() })
    }

    /**
     * Disposing stops the itinerary-count subscription, so a cleared view model no longer reloads
     * its pool.
     */
    override fun onCleared() {
        disposable.dispose()
    }

    private fun refreshPinRepos() {
        pinRepos = PinDataPool()
    }

    private fun refreshPostRepos() {
        myPostRepos = MyPostDataPool()
    }

    private fun refreshItinRepos() {
        itinRepository = ItinDataPool()
    }

}
