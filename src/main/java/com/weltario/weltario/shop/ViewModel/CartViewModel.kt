/*
 * Keeps the cart screen's state as one BehaviorSubject per shop basket (keyed by Int id) and per
 * hotel-service basket (keyed by String id), each holding a selection wrapper. A cart load from
 * ShopRepository refills both maps and both lists. Selection toggles, quantity changes and
 * deletions mutate the held wrapper, re-emit it on its own subject, and then call
 * updatePayObservable to recompute the totals in payObs. Deletions republish the reduced lists
 * through listObservable, which getCartObservable merges with fresh loads. Paged wished items and
 * transactions come from two GeneralDataPool instances backed by MainRepository.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.CartHotelItemDeleteParam
import com.weltario.weltario.shop.Dataclasses.CartItemDelectParam
import com.weltario.weltario.shop.Dataclasses.CartList
import com.weltario.weltario.shop.Dataclasses.CartReturn
import com.weltario.weltario.shop.Dataclasses.CartSelect
import com.weltario.weltario.shop.Dataclasses.HotelServiceCartSelect
import com.weltario.weltario.shop.Dataclasses.PayData
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Dataclasses.TransactionParam
import com.weltario.weltario.shop.Dataclasses.UpdateCartParam
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartUpdateParam
import com.weltario.weltario.shop.Repository.CartNumberRepository
import com.weltario.weltario.shop.Repository.ShopRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

class CartViewModel : ViewModel() {

    private val disPosablesList = mutableListOf<Disposable>()

    /**
     * The wished-item pool forwards each cursor and hit pair to MainRepository.listWishedItems,
     * and its results are read through dataObservalbe.
     */
    private val wishedItemRepository = object : GeneralDataPool<Observable<ShopItem>>() {
        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<Observable<ShopItem>>>> {
            return MainRepository.listWishedItems(cursor, hit)
        }
    }

    /**
     * The transaction pool works the same way, forwarding each cursor and hit pair to
     * MainRepository.listTransaction.
     */
    private val transactionRepository = object : GeneralDataPool<DataTransaction>() {
        override fun createDataCall(
            cursor: Int,
            hit: Int
        ): Observable<Resource<ReturnQuery<DataTransaction>>> {
            return MainRepository.listTransaction(cursor, hit)
        }
    }

    fun getMoreTransaction() {
        transactionRepository.getMore()
    }

    fun getWishedMore() {
        wishedItemRepository.getMore()
    }

    fun getTransactionObservable(): Observable<EventWithPayload<DataTransaction>> {
        return transactionRepository.dataObservalbe
    }

    /**
     * Each call starts a new cart load. Because listObservable is a BehaviorSubject, a subscriber
     * also gets the last list published by delectSelected, along with any later ones.
     */
    fun getCartObservable(): Observable<CartList> {
        return buildCartObservable().mergeWith(listObservable)
    }

    /**
     * Set only in buildCartObservable when a load returns data. It is read only after a successful
     * delete of selected entries, and those entries can exist only after such a load.
     */
    private lateinit var itemObservableList: MutableList<Observable<CartSelect>>

    private lateinit var hotelServiceObservableList: MutableList<Observable<HotelServiceCartSelect>>


    fun getWishedIteObservable(): Observable<EventWithPayload<Observable<ShopItem>>> {
        return wishedItemRepository.dataObservalbe
    }

    private val payObs = BehaviorSubject.create<PayData>()

    /**
     * Returns the subject itself, so a new subscriber first gets the latest PayData, if one has
     * been computed.
     */
    fun getPayObservable(): BehaviorSubject<PayData> {
        return payObs
    }

    /**
     * Recomputes the totals from scratch over both maps. Example: a selected shop item worth 10
     * cash and 5 points, a pay-now service worth 20 and a pay-later service worth 30 give value
     * 30, point 5, hotelServiceValue 30 and selected 3.
     */
    private fun updatePayObservable() {
        var selected = 0
        var point = 0
        var value = 0f
        // Stays null unless at least one selected hotel service is not paid now.
        var hotelServiceValue: Float? = null
        // Starts true and turns false at the first unselected entry in either map, so an empty
        // cart reports selectAll true with selected 0.
        var selectAll = true
        itemObservableMap.forEach { _, u ->
            if (u.value!!.selected) {
                selected++
                point += (u.value!!.basket.getPoint())
                value += (u.value!!.basket.getCashInUserCurrency())
            } else {
                selectAll = false
                // return@forEach only leaves the lambda for this entry, and iteration goes on with
                // the next one.
                return@forEach
            }
        }

        hotelServiceItemMap.forEach { _, u ->
            if (u.value!!.selected) {
                selected++

                if (u.value!!.basket.hotel_service_item.is_pay_now)
                    value += (u.value!!.cashInUserCurrency)
                else
                    hotelServiceValue =
                        (hotelServiceValue ?: 0f) + u.value!!.cashInUserCurrency

            } else {
                selectAll = false
                return@forEach
            }
        }

        payObs.onNext(PayData(hotelServiceValue, value, point, selected, selectAll))
    }

    /**
     * Keyed by shop basket id. Entries are replaced on each load and removed on delete.
     * mutableMapOf keeps insertion order, so iteration follows load order.
     */
    private val itemObservableMap = mutableMapOf<Int, BehaviorSubject<CartSelect>>()

    /**
     * Keyed by hotel-service basket id, under the same rules as itemObservableMap.
     */
    private val hotelServiceItemMap = mutableMapOf<String, BehaviorSubject<HotelServiceCartSelect>>()

    /**
     * Decrementing at quantity 1 returns an empty observable and sends no request, so quantity
     * never drops below 1 here. An unknown cart_id also yields an empty observable. The state
     * update runs in doOnNext, so nothing changes until the caller subscribes. Example: at
     * quantity 3 with addQuantity false, the request carries 2.
     */
    fun updateQuantity(cart_id: Int, addQuantity: Boolean): Observable<Resource<CartReturn.Cart.ShopBasket>> =
        itemObservableMap[cart_id]?.value?.basket?.run {
            val obs: Observable<Resource<CartReturn.Cart.ShopBasket>> = if (addQuantity) {
                buildCartUpdateObservable(
                    id,
                    UpdateCartParam(null, null, quantity + 1, null)
                )
            } else if (quantity > 1) {
                buildCartUpdateObservable(
                    id,
                    UpdateCartParam(null, null, quantity - 1, null)
                )
            } else {
                Observable.empty()
            }

            obs.doOnNext {
                handleUpdateReturn(it)
            }
        } ?: Observable.empty()

    /**
     * Looks up the subject by the id in the returned basket, not the requested one. A response
     * without data, or with an unknown id, changes nothing. The same wrapper instance is
     * re-emitted, so its selected flag is kept.
     */
    private fun handleUpdateReturn(it: Resource<CartReturn.Cart.ShopBasket>) {
        it.data?.let {
            itemObservableMap[it.id]?.run {
                val current = value!!
                current.basket = it
                onNext(current)
                updatePayObservable()
            }
        }
    }

    /**
     * Follows the same rules as updateQuantity, applied to hotel-service baskets.
     */
    fun updateHotelServiceQuantity(
        hotelServiceCartId: String,
        addQuantity: Boolean
    ): Observable<Resource<CartReturn.HotelServiceItemBasket>> =
        hotelServiceItemMap[hotelServiceCartId]?.value?.basket?.run {
            val obs: Observable<Resource<CartReturn.HotelServiceItemBasket>> = if (addQuantity) {
                buildHotelServiceUpdateObservale(
                    id,
                    HotelServiceCartUpdateParam(null, quantity + 1, null, null)
                )
            } else if (quantity > 1) {
                buildHotelServiceUpdateObservale(
                    id,
                    HotelServiceCartUpdateParam(null, quantity - 1, null, null)
                )
            } else {
                Observable.empty()
            }

            obs.doOnNext {
                handleHotelServiceUpdateReturn(it)
            }
        } ?: Observable.empty()


    /**
     * Mirrors handleUpdateReturn: the returned basket replaces the held one, and the totals are
     * recomputed.
     */
    private fun handleHotelServiceUpdateReturn(it: Resource<CartReturn.HotelServiceItemBasket>) {
        it.data?.let {
            hotelServiceItemMap[it.id]?.run {
                val current = value!!
                current.basket = it
                onNext(current)
                updatePayObservable()
            }
        }
    }

    /**
     * An unknown id is ignored. Otherwise the wrapper flips selected in place, is re-emitted, and
     * the totals are recomputed.
     */
    fun selectOrUnselectHotelService(id: String) {
        hotelServiceItemMap[id]?.run {
            val current = value!!
            current.selected = !(current.selected)
            onNext(current)
            updatePayObservable()
        }
    }

    /**
     * An unknown cart_id is ignored. Otherwise the wrapper flips selected in place, is re-emitted,
     * and the totals are recomputed.
     */
    fun selectOrUnselectItem(cart_id: Int) {
        itemObservableMap[cart_id]?.run {
            val current = value!!
            current.selected = !(current.selected)
            onNext(current)
            updatePayObservable()
        }
    }

    /**
     * Sets every entry in both maps to allSelected and re-emits each one, then recomputes the
     * totals once at the end rather than per entry.
     */
    fun SelecctOrUnSelectAll(allSelected: Boolean) {
        itemObservableMap.forEach { (_, u) ->
            val current = u.value!!
            current.selected = allSelected
            u.onNext(current)
        }

        hotelServiceItemMap.forEach { (_, u) ->
            val current = u.value!!
            current.selected = allSelected
            u.onNext(current)
        }

        updatePayObservable()
    }

    /**
     * Sends only the basket ids of selected entries, in map insertion order. With nothing
     * selected, both lists are empty but the request is still built.
     */
    fun createTransation() =
        ShopRepository.createTransaction(
            TransactionParam(
                itemObservableMap.entries.map {
                    it.value.value!!.run {
                        if (selected) basket.id else null
                    }
                }.filterNotNull().map {
                    TransactionParam.CartId(it)
                },

                hotelServiceItemMap.entries.map {
                    it.value.value!!.run {
                        if (selected) basket.id else null
                    }
                }.filterNotNull().map {
                    TransactionParam.HotelServiceCartId(it)
                }
            )
        )


    /**
     * Snapshots the selected subjects before any request, so the entries removed on success are
     * the ones that were sent.
     */
    fun delectSelected(): Completable {
        val selectedItemObs = itemObservableMap.filterValues {
            it.value!!.selected
        }.map { it.value }

        val selectedServiceItemObs = hotelServiceItemMap.filterValues {
            it.value!!.selected
        }.map { it.value }

        // A group with nothing selected sends no request. Entries leave the map and the list only
        // when the response status is SUCCESS.
        val itemDeleteRequest = if (selectedItemObs.isEmpty()) null else ShopRepository.deleteCartItem(
            CartItemDelectParam(
                selectedItemObs.map {
                    CartItemDelectParam.CartItemDeleteId(it.value!!.basket.id)
                }
            )
        ).doOnNext {
            if (it.status == Resource.Companion.Status.SUCCESS) {
                selectedItemObs.forEach {
                    itemObservableMap.remove(it.value!!.basket.id)
                    itemObservableList.remove(it)
                }
            }
        }

        val hotelServiceDeleteRequest = if (selectedServiceItemObs.isEmpty()) null else ShopRepository.deleteHotelService(
            CartHotelItemDeleteParam(
                selectedServiceItemObs.map {
                    CartHotelItemDeleteParam.CartHotelItemDeleteId(it.value!!.basket.id)
                }
            )
        ).doOnNext {
            if (it.status == Resource.Companion.Status.SUCCESS) {
                selectedServiceItemObs.forEach {
                    hotelServiceItemMap.remove(it.value!!.basket.id)
                    hotelServiceObservableList.remove(it)
                }
            }
        }


        // doOnComplete runs once all requests finish, whatever their statuses. It republishes the
        // lists, recomputes the totals and refreshes CartNumberRepository. An error from either
        // request skips it. With nothing selected, the Completable completes at once and publishes
        // nothing.
        val mergeObs = listOfNotNull(itemDeleteRequest, hotelServiceDeleteRequest)

        return if (mergeObs.isNotEmpty()) {
            Observable.merge(mergeObs)
                .ignoreElements()
                .doOnComplete {
                    listObservable.onNext(CartList(hotelServiceObservableList, itemObservableList))
                    updatePayObservable()
                    CartNumberRepository.update()
                }
        } else {
            Completable.complete()
        }
    }

    /**
     * A BehaviorSubject, so that getCartObservable subscribers receive the latest list after a
     * delete.
     */
    private val listObservable = BehaviorSubject.create<CartList>()

    /**
     * A response without data emits nothing. Each load clears the maps and puts new subjects into
     * them.
     */
    private fun buildCartObservable(): Observable<CartList> {
        // cache shares one listMyCart call among subscribers of this chain, but the switchMap body
        // runs for each subscriber, clearing and rebuilding the maps each time.
        return ShopRepository.listMyCart().cache().switchMap {
            it.data?.run {
                itemObservableMap.clear()
                hotelServiceItemMap.clear()
                // Flattens the shop baskets of all carts into one list in response order, with
                // every entry unselected.
                val cartSelectList = cart.flatMap { it.shop_baskets }.map {

                    CartSelect(
                        false, it, false,
                        it.item_sku.resolveToItemOptionValue())
                }
                // Example with shop ids A, A, B: index 0 shows its shop. Index 2 differs from
                // index 1, so index 1 gets shouldShowEnd and index 2 gets shouldShowShop. Only an
                // item followed by a different shop gets shouldShowEnd here.
                val cartItemList = cartSelectList.withIndex().map { (i, value) ->

                    if (i == 0) value.shouldShowShop = true

                    // A shop change marks the end of the previous shop and the header of the next one
                    cartSelectList.getOrNull(i - 1)?.run {
                        if (basket?.shop_id != value.basket.shop_id) {
                            shouldShowEnd = true
                            value.shouldShowShop = true

                        }
                    }
                    // Subjects are created in this pass and filled in the next, so each value is
                    // emitted only after the following item has had the chance to set its flags.
                    itemObservableMap[value.basket.id] = BehaviorSubject.create()
                    value
                }.map {
                    // With duplicate basket ids, the later subject replaces the earlier one in the
                    // map. Both list entries then point to it, and it ends up holding the last
                    // value.
                    itemObservableMap[it.basket.id].apply { this?.onNext(it) }
                }.filterNotNull().run {

                    itemObservableList = this.toMutableList()
                    this
                }



                // The !! below holds because each subject is put into the map one step earlier,
                // within the same load.
                val hotelServiceCartList = hotel_cart.hotel_baskets.map {
                    hotelServiceItemMap[it.id] = BehaviorSubject.create()
                    it
                }.withIndex().map {
                    hotelServiceItemMap[it.value.id]!!.apply {
                        // shouldShowName is true only for the first hotel-service entry.
                        val shouldShowName = it.index == 0
                        onNext(
                            HotelServiceCartSelect(
                                false,
                                it.value,
                                shouldShowName,
                                it.value.hotel_service_item_sku.resolveToItemOptionValue(),
                                false
                            )
                        )
                    }
                }.run {
                    hotelServiceObservableList = this.toMutableList()

                    this
                }
                // Emits the same list objects stored in the fields, which delectSelected later
                // removes entries from.
                Observable.just(CartList(hotelServiceObservableList, itemObservableList))
            } ?: Observable.empty()
        }
    }

    private fun buildHotelServiceUpdateObservale(
        hotelServiceCartId: String,
        param: HotelServiceCartUpdateParam
    ): Observable<Resource<CartReturn.HotelServiceItemBasket>> {
        return ShopRepository.updateHotelService(hotelServiceCartId, param)
    }

    private fun buildCartUpdateObservable(
        cartID: Int,
        param: UpdateCartParam
    ): Observable<Resource<CartReturn.Cart.ShopBasket>> {
        return ShopRepository.updateShopBasker(cartID, param)
    }

    override fun onCleared() {
        super.onCleared()
        disPosablesList.forEach {
            it.dispose()
        }
    }


}
