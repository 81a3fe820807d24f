/*
 * Process-wide holder of every DAO, filled by init from the single WeltarioDatabase instance.
 */
package com.weltario.weltario.database

import android.content.Context

object DaoProvider{
    lateinit var locationCateDao: LocationCateDao
    lateinit var cityDao:CityDao
    lateinit var cityLevelDao:CityLevelDao
    lateinit var rateDao:RateDao
    lateinit var statusDao:StatusDao
    lateinit var counterDao: CounterDao

    /**
     * Must run before any field is read, because the fields are lateinit. Repeat calls reassign
     * the fields from the cached database.
     */
    fun init(context: Context){
        WeltarioDatabase.getDatabase(context).let {
            db->
            locationCateDao = db.locationCateDao()
            cityDao = db.CityDao()
            cityLevelDao = db.CityLevelDao()
            rateDao = db.rateDao()
            statusDao = db.statusDao()
            counterDao = db.counterDao()
        }
    }
}
