/*
 * Room access to boolean flags stored per type and object id; inserts replace the row on a key
 * conflict.
 */
package com.weltario.weltario.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface StatusDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun inertStatus(status: StatusData)

    /**
     * An empty list means no flag is stored.
     */
    @Query("SELECT status FROM StatusData WHERE type=:type AND objectId = :objectId ")
    fun queryStatus(type:String,objectId:String):Flowable<List<Boolean>>
}
