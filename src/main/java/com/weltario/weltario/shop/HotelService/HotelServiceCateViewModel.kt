/*
 * Supplies the hotel service screens with Rx streams for a category, its items, the user's
 * checked-in hotel service and that hotel's shop categories. init must run before
 * getCategoryObservable, which reads the lateinit stream. The paged item pool reads categoryId on
 * every fetch, so init should also run before getMoreHotelServiceItem. The category, hotel service
 * and shop category streams end in cache(), so later subscribers get replayed results instead of
 * triggering new requests.
 */
package com.weltario.weltario.shop.HotelService

import android.util.Log
import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.mapUnWrap
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.shop.HotelService.data.HotelService
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategory
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategoryReturn
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.Repository.ShopRepository
import io.reactivex.Observable

class HotelServiceCateViewModel : ViewModel(){

    private var categoryId = 0
    private lateinit var hotelserServiceCategoryReturnObservable : Observable<Resource<HotelServiceCategoryReturn>>
    fun init(categoryId : Int =0){
        this.categoryId = categoryId
        hotelserServiceCategoryReturnObservable = ShopRepository.getHotelServiceCategory(categoryId).cache()
    }

    /**
     * Resources without data are dropped rather than forwarded, so subscribers see only loaded
     * categories and no error or loading state.
     */
    fun getCategoryObservable(): Observable<HotelServiceCategoryReturn> {
        return hotelserServiceCategoryReturnObservable
            .filter {
                it.data != null
            }.map {
                it.data!!
            }
    }

    fun getServiceObservable(cate : HotelServiceCategory): Observable<Resource<List<HotelServiceItem>>> {
        // Requests items for the given category with the fixed arguments 0 and 4, unwrapped
        // through mapUnWrap.
        return ShopRepository.listHotelServiceItem(cate.id,0,4)
            .mapUnWrap()
    }




    // hotel service the current user is checked in to
    fun getHotelServiceObservable() : Observable<HotelService> = SelfUserRepository.getSelfUser()
        .filter {
            // A user without a check-in is logged here and then filtered out, so this stream emits
            // nothing until the self user has one.
            if(it.user?.hotel_service_check_in?.hotel_service_id==null){
                Log.e("HotelService","hotel service id null")
            }
            it.user?.hotel_service_check_in?.hotel_service_id!=null

        }
        .switchMap {
            // The filter above guarantees a non-null id, so the throw is never reached; switchMap
            // drops an earlier lookup when a new user value arrives.
            ShopRepository.getHotelService(it.user?.hotel_service_check_in?.hotel_service_id?:throw NullPointerException()).successOnly()
        }.cache()

    /**
     * Each hotel service emission starts a shop category lookup with 0 and that hotel's city_id
     * and keeps only the result's children list.
     */
    fun getShopCateList() : Observable<Resource<List<ShopCategory>>> = getHotelServiceObservable().switchMap {
         ShopRepository.getShopCategory(0,it.city_id).map { d-> Resource.convert(d){k->k.results.children}} }
        .cache()


    // paged hotel service items of the current category
    private val repository by lazy { object : GeneralDataPool<HotelServiceItem> (false){
        /**
         * categoryId is read at call time, so later pages follow whatever init last set.
         */
        override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<HotelServiceItem>>> ={
            MainRepository.listHotelServiceItem(cursor,hit, cateId = categoryId)}.invoke() }
    }
    fun getHotelServiceItemObservable() : Observable<EventWithPayload<HotelServiceItem>> = repository.dataObservalbe
    fun getMoreHotelServiceItem(){repository.getMore()}



}
