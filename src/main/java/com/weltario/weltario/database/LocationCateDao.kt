/*
 * Room access to location categories: getall emits the whole table and emits again after each
 * change, and insert overwrites rows whose key already exists.
 */
package com.weltario.weltario.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.weltario.weltario.main.data.DataLocationCategory
import io.reactivex.Flowable

@Dao
interface LocationCateDao {
    @Query("SELECT * FROM DataLocationCategory")
    fun getall():Flowable<List<DataLocationCategory>>

    @Query("DELETE FROM DataLocationCategory")
    fun deleteAll()

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insert(list:List<DataLocationCategory>)
}
