/*
 * Keeps city-level lists in the local dao and reloads them from the network. getCityLevel reads
 * the stored list of one type and, by default, puts the built-in ALL_CITY entry in front.
 * getCityLevelReady first clears the dao, then fetches the main and shop level lists and stores
 * each one. The Completable fails if either response is not a success.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.database.CityLevelDao
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.InternalCityLevel
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

class CityLevelRepository {
    val dao: CityLevelDao = DaoProvider.cityLevelDao

    fun getCityLevel(
            type: InternalCityLevel.LIST_TYPE,
            needAllCity: Boolean = true
    ): Flowable<List<DataCityLevel>> = dao.getList(
            type = type
    ).map { cityLevelList ->
        cityLevelList.list.toMutableList().apply {
            // toMutableList makes a copy, so the insert does not change the dao's list; for
            // example, stored [A, B] becomes [ALL_CITY, A, B], and with needAllCity false it stays
            // [A, B].
            if (needAllCity)
                add(0, ALL_CITY)
        }
    }

    companion object {
        /**
         * city_id is taken from CityRepository.ALL_CITY.city_id. So CityRepository.getCity
         * on this id returns the in-memory ALL_CITY without a dao lookup.
         */
        val ALL_CITY = DataCityLevel(
                name = CityRepository.ALL_CITY.name,
                city_id = CityRepository.ALL_CITY.city_id,
                city = CityRepository.ALL_CITY,
                id = "INTERNAL_ALL_CITY_ID",
                image = null, parent_id = null, order = 0, children = null
        )


        fun getCityLevelReady(
        ): Completable {
            // The delete runs only on subscription, on the io scheduler, and andThen makes it
            // finish before either network request starts.
            val localDeleteFirstSequence = Completable.fromCallable {
                DaoProvider.cityLevelDao.deleteAll()
            }.subscribeOn(
                    Schedulers.io()
            )
            val mapToMainList = NewWeltarioAPIConnect.connect.getAllCityLevels(
            ).map {
                // The stored value is a non-success response or a success body wrapped under the
                // MAIN type.
                if (it is ApiSuccessResponse) {
                    val mainList = InternalCityLevel(
                            type = InternalCityLevel.LIST_TYPE.MAIN,
                            list = it.body.results
                    )
                    DaoProvider.cityLevelDao.putCityLevel(
                            cityLevel = mainList
                    )
                } else {
                    // Throwing inside map errors the stream, and zip then fails the whole
                    // Completable.
                    throw Exception("failed to get MainCityLevel")
                }
            }
            val mapToShopList = NewWeltarioAPIConnect.connect.getAllCityLevels(
                    isShop = true
            ).map {
                if (it is ApiSuccessResponse) {
                    val shopList = InternalCityLevel(
                            type = InternalCityLevel.LIST_TYPE.SHOP,
                            list = it.body.results
                    )
                    DaoProvider.cityLevelDao.putCityLevel(
                            cityLevel = shopList
                    )
                } else {
                    throw Exception("failed to get ShopCityLevel")
                }
            }
            // zip waits for one stored result from each request. ignoreElements drops the put
            // results and keeps only completion or the first error.
            val concurrentMapSequence = Observables.zip(
                    mapToMainList,
                    mapToShopList
            ).ignoreElements()
            return localDeleteFirstSequence.andThen(concurrentMapSequence)
        }
    }
}
