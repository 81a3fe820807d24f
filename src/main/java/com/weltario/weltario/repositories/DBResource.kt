/*
 * Template for a network fetch: subclasses give networkCall and convertObservalbe, and may
 * override onErrorObservable. getDataObservable switches each success body to convertObservalbe's
 * stream. Any other response throws, and retry(5) then resubscribes up to five more times. If it
 * still fails, the error is swapped for onErrorObservable. Work runs on io and results arrive on
 * the main thread.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.app.ApiResponse
import com.weltario.weltario.app.ApiSuccessResponse
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

abstract class DBResource<T> {
    fun getDataObservable(
    ): Observable<T> {
        return networkCall()
                .switchMap { apiResponse ->
                    when (apiResponse) {
                        is ApiSuccessResponse -> {
                            convertObservalbe(
                                    apiResponse.body
                            )
                        }
                        is ApiErrorResponse -> {
                            throw Exception(apiResponse.errorMessage)//下到下面去 看是用什麼 要吃到 onErrorObservable
                        }
                        else -> {
                            throw Exception("error")
                        }
                    }
                }.retry(
                5
        )
                .onErrorResumeNext(onErrorObservable())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    abstract fun networkCall(): Observable<ApiResponse<T>>
    abstract fun convertObservalbe(data: T): Observable<T>
    /**
     * Completing empty means subscribers see no items and no error after the retries are used up.
     */
    open fun onErrorObservable(): Observable<T> {
        return Observable.empty()
    }
}
