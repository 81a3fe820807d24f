/*
 * Keeps the latest hotel reward day count in a BehaviorSubject that starts at 0. It refreshes the
 * count from the API at start-up and on every new subscription. Failed responses are logged and
 * leave the last value in place.
 */
package com.weltario.weltario.repositories

import android.util.Log
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.hotel.dataclasses.HotelReward
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

object HotelRewardRepository {
    private val rewardDayObservable: BehaviorSubject<Int> = BehaviorSubject.create()

    private var isUpdateing = false

    init {
        rewardDayObservable.onNext(0)
        update()
    }

    fun getFreeDayObservable(): Observable<Int> {

        // Each subscriber gets the latest value right away, and subscribing also starts a refresh.
        return rewardDayObservable.doOnSubscribe { update() }

    }

    fun update() {
        // While a request is pending, further calls do nothing, so several subscriptions at once
        // trigger only one API call.
        if(isUpdateing){
            return
        }

        isUpdateing = true

        NewWeltarioAPIConnect.connect.getHotelReward().uiThread().subscribe { response ->

            isUpdateing = false

            if(response is ApiSuccessResponse<HotelReward>) {
                rewardDayObservable.onNext(response.body.reward_days)
            }else{

                Log.e("HotelRewardRepository","failed to get Reward update")

            }


        }
    }

}
