/*
 * Defines the Room database of six tables and hands out one shared instance, built on the first
 * request.
 */
package com.weltario.weltario.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.DataRates
import com.weltario.weltario.main.data.InternalCityLevel

@Database(
        entities = arrayOf(
            DataLocationCategory::class,
            DataCity::class,
            InternalCityLevel::class,
            DataRates::class,
            StatusData::class,
            CounterData::class
                          ),
        version = 3
)
abstract class WeltarioDatabase: RoomDatabase() {
    abstract fun locationCateDao(): LocationCateDao
    abstract fun CityDao(): CityDao
    abstract fun CityLevelDao():CityLevelDao
    abstract fun rateDao() : RateDao
    abstract fun statusDao() : StatusDao
    abstract fun counterDao() : CounterDao
    companion object {
        @Volatile
        private var INSTANCE: WeltarioDatabase? = null
        fun getDatabase(context: Context): WeltarioDatabase {
            // Unlocked fast path; @Volatile makes a finished instance visible to other threads.
            if(INSTANCE != null){
                return INSTANCE!!
            }
            synchronized(this){
                // Checked again under the lock, so two threads that both pass the first check
                // still build only one database.
                INSTANCE?.let { return it }
                // fallbackToDestructiveMigration drops and recreates every table, losing the
                // stored rows, when the stored schema version differs from 3 and no migration
                // exists. applicationContext keeps the instance from holding on to an Activity.
                val instance= Room.databaseBuilder(
                        context.applicationContext,
                        WeltarioDatabase::class.java,
                        "weltario_database"
                ).fallbackToDestructiveMigration().build()
                INSTANCE = instance
                return instance
            }
        }
    }
}
