/*
 * Exposes the free-day reward count from the repository, plus a copy formatted as the value
 * followed by "/8" and delivered on the Android main thread.
 */
package com.weltario.weltario.hotel.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.repositories.HotelRewardRepository
import io.reactivex.android.schedulers.AndroidSchedulers

class HotelRewardViewModels: ViewModel(){
    fun getHotelRewardDaysObsrvable() = HotelRewardRepository.getFreeDayObservable()
    fun getHotelDaysStringObservable() = getHotelRewardDaysObsrvable().map { "$it/8" }.observeOn(AndroidSchedulers.mainThread())
}
