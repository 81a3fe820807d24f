/*
 * Holds one shop item and a paged list of its reviews. init must run first: it fixes the item id,
 * fetches the item stream, and builds a data pool whose page loader asks the item repository for
 * that item's reviews. The screen then subscribes to the pool's stream and calls getMoreReview to
 * request further pages.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.GeneralDataPool
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.ItemReview
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Repository.ItemRepository
import io.reactivex.Observable

class ItemReviewViewModel: ViewModel() {
    private var itemId = -1

    private lateinit var reviewDataPool: GeneralDataPool<ItemReview>

    lateinit var itemObservable: Observable<ShopItem>
        private set

    fun init(itemId: Int) {
        this.itemId = itemId
        itemObservable = ItemRepository.getItem(itemId)
        reviewDataPool = object : GeneralDataPool<ItemReview>(false) {
            override fun createDataCall(cursor: Int, hit: Int): Observable<Resource<ReturnQuery<ItemReview>>> {
                // The pool supplies cursor and hit, and the itemId captured in init is passed
                // alongside them.
                return ItemRepository.listItemReview(itemId, cursor, hit)
            }
        }
    }

    /**
     * Throws UninitializedPropertyAccessException if init has not run yet, since reviewDataPool is
     * lateinit.
     */
    fun getListObservable(): Observable<EventWithPayload<ItemReview>> {
        return reviewDataPool.dataObservalbe
    }

    fun getMoreReview() {
        reviewDataPool.getMore()
    }

}
