/*
 * Backs a hotel service item review screen. init stores the item id, exposes the item as a stream
 * of successful results only, and builds a paged review pool whose data call asks ItemRepository
 * for that item's reviews with the pool's cursor and hit count. getListObservable and
 * getMoreReview only forward to that pool, so init must run before either, or the lateinit fields
 * throw.
 */
package com.weltario.weltario.shop.HotelService.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReview
import com.weltario.weltario.shop.Repository.ItemRepository
import com.weltario.weltario.shop.Repository.ShopRepository
import io.reactivex.Observable

class HotelServiceItemReviewViewModel : ViewModel() {
    lateinit var itemObservable  : Observable<HotelServiceItem>
    private set

    private lateinit var reviewDataPool : GeneralDataPool<HotelServiceItemReview>
    /**
     * Stays -1 until init sets it; the pool's data call captures the init parameter rather than
     * reading this field.
     */
    private var hotelServiceItemId : Int = -1

    fun init(hotelServiceItemId : Int) {
        this.hotelServiceItemId = hotelServiceItemId
        itemObservable = ShopRepository.getHotelServiceItem(hotelServiceItemId).successOnly()
        reviewDataPool = object :GeneralDataPool<HotelServiceItemReview>(){
            override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<HotelServiceItemReview>>> {
                return ItemRepository.listHotelServiceItemReview(hotelServiceItemId,cursor,hit)
            }
        }
    }

    fun getListObservable(): Observable<EventWithPayload<HotelServiceItemReview>> = reviewDataPool.dataObservalbe
    fun getMoreReview(){
        reviewDataPool.getMore()
    }
}
