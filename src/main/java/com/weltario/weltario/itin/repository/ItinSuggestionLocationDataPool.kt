/*
 * Supplies paged location suggestions for an itinerary, filtered by city, category, category tag,
 * keyword and map center. Each setter stores its value and then calls reload(), and createDataCall
 * reads the stored values, so every load uses the latest filters. A filter added at construction
 * drops any location that Checker.isHotel or Checker.isAirport accepts. isCateActive compares the
 * entries of cateList with the current category state.
 */
package com.weltario.weltario.itin.repository

import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.ActiveCateProvider
import com.weltario.weltario.itin.viewModels.Checker
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import io.reactivex.Observable

class ItinSuggestionLocationDataPool: GeneralDataPool<DataLocation>(),
    ActiveCateProvider {
    companion object {
        /**
         * A getter, so each access builds new instances; data-class equality still lets
         * isCateActive match them by value. The first entry, with both ids null, matches the
         * initial state.
         */
        val cateList: List<ItinSuggestionLocationCate> get() = listOf(
            ItinSuggestionLocationCate(
               R.string.itin_suggestion_cate_all,
                null,
                null
            ),
            ItinSuggestionLocationCate(
                R.string.itin_suggestion_cate_view,
                2,
                null
            ),
            ItinSuggestionLocationCate(
                R.string.itin_suggestion_cate_food,
                5,
                null
            ),
            ItinSuggestionLocationCate(
                R.string.itin_suggestion_cate_shopping,
                1,
                null
            ),
            ItinSuggestionLocationCate(
                R.string.itin_suggestion_cate_night_life,
                7,
                null
            )
        )
    }

    data class ItinSuggestionLocationCate(
        val nameResId: Int,
        val categoryId: Int?,
        val categoryTagId: Int? = null
    )

    /**
     * Reloads on every assignment, even when the value is unchanged.
     */
    var cityId: String? = null
        set(value) {
            field = value
            reload()
        }

    private var categoryId: Int? = null
    private var categoryTagId: Int? = null
    private var keyword: String? = null

    private var centerLat: Double? = null
    private var centerLng: Double? = null

    init {
        addFilter(object : PoolFilter<DataLocation>(){
            override fun shouldRetain(data: DataLocation): Boolean {
                return !Checker.isHotel(data) && !Checker.isAirport(data)
            }
        })
    }


    override fun isCateActive(cate: ItinSuggestionLocationCate): Boolean {
        // Both ids must match. For example, after setCate with the food entry, categoryId is 5 and
        // the tag is null, so the food entry is active and the all entry is not.
        return cate.categoryId == categoryId && cate.categoryTagId == categoryTagId
    }

    override fun createDataCall(
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<DataLocation>>> {
        // A null tag gives an empty tag list, and a tag of 3 gives ["3"]. A null keyword is sent
        // as an empty string.
        return MainRepository.listLocations(
            cursor,
            hit,
            keyword ?: "",
            cityId,
            categoryId?.toString(),
            // null filtered
            listOfNotNull(
                categoryTagId?.toString()
            ),
            centerLat,
            centerLng,
            null,
            MainRepository.LIST_LOCATION_ORDER.PIN_DESC,
            true
        )
    }

    fun setCate(
        cate: ItinSuggestionLocationDataPool.ItinSuggestionLocationCate
    ){
        this.categoryId = cate.categoryId
        this.categoryTagId = cate.categoryTagId
        reload()
    }

    fun setCenter(
        lat: Double,
        lng: Double
    ){
        // Both coordinates are stored before the single reload, so no request sees one new and one
        // old value.
        this.centerLat = lat
        this.centerLng = lng
        reload()
    }

    fun setKeyword(
        keyword: String?
    ){
        // Null becomes an empty string, the same value createDataCall would send for null.
        this.keyword = keyword ?: ""
        reload()
    }
}
