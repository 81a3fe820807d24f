/*
 * Serves location categories from the local DAO and always puts the RECOMMAND entry first. The
 * init block subscribes once and caches each emission, so getLocationTypeSync can answer without
 * waiting. getLocationReady rebuilds the table by deleting all rows and then inserting the API
 * results.
 */
package com.weltario.weltario.repositories

import android.util.Log
import com.weltario.weltario.app.ApiErrorResponse
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.utility.uiThread
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object LocationCateRepository {
    private var locationCategoryList: List<DataLocationCategory>? = null

    val dao = DaoProvider.locationCateDao

    fun getLocationTypeSync(): List<DataLocationCategory> {
        // Returns empty until the init subscription has delivered its first list.
        return locationCategoryList ?: emptyList()
    }

    fun getLocationtype(): Observable<List<DataLocationCategory>> {
        return dao.getall().toObservable().map {
            listOf(RECOMMAND) + it
        }
    }

    /**
     * This entry is not stored in the DAO; getLocationtype prepends it to every emitted list.
     */
    private val RECOMMAND = DataLocationCategory(null, 0, null, null, null, MultipleLanguage("推薦","Recommend", "推薦", "Recommend"), emptyList())

    init {

        getLocationtype()
            .uiThread()
            .subscribe {

                locationCategoryList = it
            }


    }

    fun getRECOMMAND(): DataLocationCategory {
        return RECOMMAND
    }

    /**
     * Deletion runs on the io scheduler and completes before andThen subscribes to the API call.
     * If the API call then fails, the table stays empty.
     */
    fun getLocationReady() : Completable {
        return Completable.fromCallable {
            Log.d(javaClass.toString(),Thread.currentThread().name)
            DaoProvider.locationCateDao.deleteAll()
        }.subscribeOn(Schedulers.io()).andThen(
            Completable.fromObservable(NewWeltarioAPIConnect.connect.getLocationType().map {
                // An error response throws inside map, which turns the Completable into an error.
                when(it){
                    is ApiErrorResponse<*> -> throw Throwable(message = "get locationtye failed")
                    else -> {}
                }

                Log.d(javaClass.toString(),Thread.currentThread().name)

                val body = (it as ApiSuccessResponse<ReturnQuery<DataLocationCategory>>).body

                val cateBody = body.results

                DaoProvider.locationCateDao.insert(cateBody)

                // The string is only a placeholder element; fromObservable completes when the
                // source does and ignores the value.
                return@map ""
            })
        )
    }
}
