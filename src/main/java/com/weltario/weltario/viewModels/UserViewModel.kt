/*
 * Exposes the signed-in user from SelfUserRepository as UI streams: the user itself, points as a
 * number or formatted string, post count, and logout.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.converToKString
import com.weltario.weltario.utility.uiThread
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class UserViewModel : ViewModel() {

    val repo = SelfUserRepository


    /**
     * distinctUntilChanged drops repeated equal values and skip(1) drops the first one left, so
     * subscribers see only later changes.
     */
    fun getUserChangeObs() = repo.userChangeObs().distinctUntilChanged().skip(1)

    fun getUserObs(): Observable<SelfUserRepository.UserWithStatus> =
        repo.getSelfUser().observeOn(AndroidSchedulers.mainThread())

    /**
     * The logout work is subscribed on the io scheduler and its completion is observed through
     * uiThread.
     */
    fun logout(): Completable {
        return repo.logout()
            .subscribeOn(Schedulers.io())
            .uiThread()
    }

    /**
     * A missing user or point value counts as 0 before converToKString formats it.
     */
    fun getUserPointStringObservable(): Observable<String> {
        return repo.getSelfUser()
            .map { (it.user?.point ?: 0).converToKString() }
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUserPointObservable(): Observable<Int> {
        return repo.getSelfUser()
            .map { it.user?.point ?: 0 }
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getUserPostCountObservable(): Observable<Int> {
        // Each new user emission calls listMyPost(0, 1) again and drops the earlier request;
        // responses without data are skipped, and only num_results is kept.
        return getUserObs().switchMap {
            MainRepository.listMyPost(0, 1)
        }.filter { it.data != null }
            .map { it.data?.num_results ?: 0 }
    }

}
