/*
 * Room access to cached cities: REPLACE overwrites rows with the same key, deleteAll returns the
 * number of rows removed, and getCity emits again whenever the table changes.
 */
package com.weltario.weltario.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltario.weltario.main.data.DataCity
import io.reactivex.Flowable

@Dao
interface CityDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun putCities(cities: List<DataCity>)

    @Query("DELETE FROM DataCity")
    fun deleteAll():Int

    @Query("SELECT * FROM DataCity WHERE city_id=:cityID")
    fun getCity(cityID:String):Flowable<DataCity>


}
