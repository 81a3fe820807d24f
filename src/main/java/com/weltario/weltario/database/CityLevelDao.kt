/*
 * Room access to stored city-level rows, which are replaced on a key conflict.
 */
package com.weltario.weltario.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltario.weltario.main.data.InternalCityLevel
import io.reactivex.Flowable

@Dao
interface CityLevelDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun putCityLevel(cityLevel: InternalCityLevel)

    @Query("DELETE FROM InternalCityLevel")
    fun deleteAll():Int

    /**
     * The return type is a single row, so Room hands back only the first match, which is the one
     * with the lowest idx.
     */
    @Query("SELECT * FROM InternalCityLevel WHERE type=:type ORDER BY idx")
    fun getList(type:InternalCityLevel.LIST_TYPE):Flowable<InternalCityLevel?>


}
