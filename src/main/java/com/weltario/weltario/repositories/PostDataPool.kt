/*
 * Pages posts, each wrapped as an Observable<DataPost>, by passing the current search filters to
 * MainRepository.listPostWithObservable on every data call. Each filter setter stores its new
 * value and then calls reload from the base pool, so filters take effect through that call;
 * createFromList instead builds a pool set up with a fixed list of posts.
 */
package com.weltario.weltario.repositories

import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.ReturnQuery

import io.reactivex.Observable

open class PostDataPool :GeneralDataPool<Observable<DataPost>>(){

    private val statusDao = DaoProvider.statusDao

    /*******
     * variables for searching
     * *****/
    private var keyword: String? = null
    private var locationID : String? = null
    private val tagList = mutableListOf<Int>()
    var catID : Int? = null
        set(value) {
            field = value
            reload()
        }

    var activitecityID : String? = null

    /**
     * Choosing the all-city entry stores null so no city id is passed; any other id is kept as
     * given, and reading returns activitecityID.
     */
    var cityID : String?
        get() = activitecityID
        set(value){
            activitecityID = if ( value == CityRepository.ALL_CITY.city_id ){
                null
            }else{
                value
            }
            reload()
        }

    fun setkeyWord(keyword : String?){
        this.keyword = keyword
        reload()
    }

    fun setLocationID(id: String?){
        locationID = id
        reload()
    }

    /**
     * Copies the elements into the pool's own list, so later changes to the caller's list don't
     * alter the filter.
     */
    fun setTagList(list: List<Int>){
        tagList.clear()
        tagList.addAll(list)
        reload()
    }

    /**
     * A tag that isn't present leaves the list unchanged, but reload is still called.
     */
    fun removeTag(tag: Int){
        if (tagList.contains(tag)){
            tagList.remove(tag)
        }
        reload()
    }

    override fun createDataCall(
        cursor: Int,
        hit: Int
    ): Observable<Resource<ReturnQuery<Observable<DataPost>>>> {
        return MainRepository.listPostWithObservable(
            cursor = cursor ,
            hit = hit,
            cityId = activitecityID,
            locationId = locationID,
            keyword = keyword,
            categoryId = catID,
            tagIds = tagList
        )
    }


    companion object {
        fun createFromList(postList : List<Observable<DataPost>>): PostDataPool {
            val dataPool = PostDataPool()
            dataPool.setWithFixedData(postList)
            return dataPool
        }
    }
}
