/*
 * Exposes the city-level list as a one-shot query built from whatever `type` and `needAllCity`
 * hold when `cityLevelObs` is read.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.InternalCityLevel
import com.weltario.weltario.repositories.CityLevelRepository

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CityLevelViewModel: ViewModel() {
    private val cityLevelRepository = CityLevelRepository()
    var type = InternalCityLevel.LIST_TYPE.MAIN
    var needAllCity = true

    /**
     * A new Single is built on every read. `take(1).singleOrError()` keeps only the first emitted
     * list and fails if the repository completes without emitting. Work runs on the io scheduler,
     * and the result is delivered on the Android main thread.
     */
    val cityLevelObs: Single<List<DataCityLevel>> get() = cityLevelRepository.getCityLevel(type, needAllCity)
            .take(1).singleOrError()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

}
