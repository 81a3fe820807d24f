/*
 * Room access to the counts stored in CounterData.
 */
package com.weltario.weltario.database

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import io.reactivex.Flowable

@Dao
interface CounterDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertCounter(counter: CounterData)

    /**
     * Changes nothing if the row does not exist yet, so insertCounter must create it first.
     */
    @Query("UPDATE CounterData SET counter=counter+:value WHERE type=:type AND objectId = :objectId" )
    fun counterIncrement(type:String,objectId:String,value:Int=1)

    /**
     * Returns an empty list when no row exists and otherwise one value, since type and objectId
     * form the key.
     */
    @Query("SELECT counter FROM CounterData WHERE type=:type AND objectId = :objectId ")
    fun queryCounter(type:String,objectId:String):Flowable<List<Int>>
}
