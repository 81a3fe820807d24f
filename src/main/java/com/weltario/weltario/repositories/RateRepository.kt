package com.weltario.weltario.repositories

import android.util.Log
import androidx.annotation.WorkerThread
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.main.data.DataRates
import io.reactivex.Completable
import org.jetbrains.anko.doAsync

object RateRepository {

    private var rates: DataRates? = null

    /**
     * Loads the stored rate off the main thread when the object is first used. A failure is logged
     * and leaves the value null.
     */
    init {
        doAsync {
            try {
                rates = DaoProvider.rateDao.getFirstRate()
            } catch (e: Exception) {
                Log.e("RateRepository", "failed to get Rate when init ")
            }
        }
    }

    /**
     * Null until that load finishes, or if it failed. A successful getRateReady replaces it.
     */
    val rateSync: DataRates?
        @WorkerThread get()= rates

    fun getRateReady(): Completable = NewWeltarioAPIConnect.connect.getRates().map {
         // Any non-success response fails the Completable. The stored rates and the cached value
         // are then left untouched.
         if (it is ApiSuccessResponse) {
             // Stored rates are cleared once the request succeeds, so only the newly fetched rate is kept.
             DaoProvider.rateDao.deleteAll() //delete all rates
             DaoProvider.rateDao.addRate(it.body)
             rates = it.body
         } else throw Exception("failed getting DataRate")
     }.ignoreElements()

}
