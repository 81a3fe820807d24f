package com.weltario.weltario.repositories

import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataCityCurrency
import com.weltario.weltario.main.data.DataCountry
import com.weltario.weltario.main.data.DataStats
import com.weltario.weltario.main.data.MultipleLanguage
import io.reactivex.Observable

class CityRepository {
    private val dao = DaoProvider.cityDao


    fun getCity(
            id: String
    ): Observable<DataCity> {
        // The ALL_CITY id is answered from memory instead of through the dao. It must stay equal
        // to CityLevelRepository.ALL_CITY's city_id, which is read from here.
        if (id == ALL_CITY.city_id)
            return Observable.just(
                    ALL_CITY
            )//all city 特別處理
        return dao.getCity(
                id
        ).toObservable()
    }

    companion object {
        /**
         * city_id and id are both set to the same internal id. The currency fields are
         * empty strings.
         */
        val ALL_CITY = DataCity(
                name = MultipleLanguage(
                        "所有城市",
                        "All City",
                        "所有城市",
                        "All City"
                ),
                country = DataCountry("INTERNAL_ALL_COUNTRY_ID", "INTERNAL_ALL_COUNTRY_ID", MultipleLanguage(
                        "-",
                        "-",
                        "-",
                        "-"
                ), DataStats(0)),
                currency = DataCityCurrency(
                        "",
                        ""
                ),
                city_id = "INTERNAL_ALL_CITY_ID",
                id = "INTERNAL_ALL_CITY_ID",
                country_id = "INTERNAL_ALL_COUNTRY_ID",
                image = null, stats = null, banner = null, suggested_number_of_day = null,
                recommend_month_content = MultipleLanguage("", "", "", "")
        )


        fun putCityies(
                cities: List<DataCity>
        ) {
            DaoProvider.cityDao.putCities(
                    cities
            )
        }
    }
}
