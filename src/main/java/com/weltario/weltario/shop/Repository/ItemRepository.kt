/*
 * Wraps item-related API calls in Resource-based observables and keeps a local wish status in the
 * database in step with the server. Wishing and loading an item both write the wish flag through
 * the status DAO, and getItem reads that flag back, so a locally toggled wish shows on the item
 * without refetching it. Results of the first two functions are delivered on the Android main
 * thread.
 */
package com.weltario.weltario.shop.Repository

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.database.DaoProvider
import com.weltario.weltario.database.StatusData
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToResource
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.shop.Dataclasses.ItemReview
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReview
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers

object ItemRepository {
    /**
     * On SUCCESS the new wish state is written to the database on the io scheduler, then a single
     * success with an empty payload is emitted. ERROR and LOADING map to new error and loading
     * resources, so the server's error detail is not passed on.
     */
    fun wishUnwishItem(id : Int , wish : Boolean): Observable<Resource<Any>> {
        return (if(wish) NewWeltarioAPIConnect.connect.wishItem(id) else NewWeltarioAPIConnect.connect.unWishItem(id)).mapToResource()
            .switchMap<Resource<Any>> {
                when(it.status) {
                    Resource.Companion.Status.SUCCESS -> {
                        Completable.fromCallable {
                        DaoProvider.statusDao.inertStatus(StatusData.buildItemWishStatus(id,wish))
                    }.subscribeOn(Schedulers.io()).andThen( Observable.just(Resource.success("")))
                    }
                    Resource.Companion.Status.ERROR -> Observable.just(Resource.error("", null))
                    Resource.Companion.Status.LOADING -> Observable.just(Resource.loading(1))
                }
            }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    fun getItem(id: Int): Observable<ShopItem> {
        // Only successful responses pass, and each one stores the server's has_wished flag before
        // it is emitted. cache() lets all subscribers share a single request.
        val fromServer =  NewWeltarioAPIConnect.connect.getItem(id).mapToResource().successOnly().observeOn(Schedulers.io()).map {
            DaoProvider.statusDao.inertStatus(StatusData.buildItemWishStatus(id,it.stats.has_wished))
            it
        }.cache()

        val fromDatabase = DaoProvider.statusDao.queryStatus(StatusData.ITEM_WISH_STATUS,id.toString()).toObservable()

        // Each database emission overwrites has_wished on the same server item object, and the
        // server value stays when no status row exists. Nothing is emitted until both sources have
        // emitted at least once.
        return Observables.combineLatest(fromServer, fromDatabase) { first,second ->
                first.stats.has_wished = second.firstOrNull() ?: first.stats.has_wished
                first
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Both review listers send the server locale from preferences along with the caller's cursor
     * and hit count.
     */
    fun listItemReview(itemId : Int, cursor : Int, hits : Int): Observable<Resource<ReturnQuery<ItemReview>>> = NewWeltarioAPIConnect.connect.listItemReview(
        itemId,
        WeltarioPreferenceManager.getServerNeededLocale(),
        cursor,
        hits
    ).mapToResource()


    fun  listHotelServiceItemReview(hotelServiceItemId: Int,cursor: Int,hits: Int): Observable<Resource<ReturnQuery<HotelServiceItemReview>>>
            = NewWeltarioAPIConnect.connect.listHotelServiceItemReview(hotelServiceItemId,WeltarioPreferenceManager.getServerNeededLocale(),cursor,hits).mapToResource()
}
