/*
 * Room access to stored rates.
 */
package com.weltario.weltario.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltario.weltario.main.data.DataRates

@Dao
interface RateDao {
    /**
     * Returns null on an empty table. Because the call is synchronous, Room rejects it on the main
     * thread.
     */
    @Query("Select * from DataRates limit 1")
    fun getFirstRate() : DataRates?

    @Query("DELETE FROM DataRates")
    fun deleteAll():Int

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun addRate(rates: DataRates)


}
