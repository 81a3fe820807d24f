/*
 * Backs a shop item detail screen: `init` builds an item stream from `ItemRepository` that, on its
 * first emission, seeds one mutable `ShopItemSelection` and emits it through a `BehaviorSubject`.
 * The quantity, SKU, pay-method and date setters change that same selection in place and re-emit
 * it through `push`. `getItemOptionObservable` then pairs the latest item with the latest
 * selection. `init` must run before any other call, and the selection exists only after the item
 * stream has been subscribed and has emitted. `addTocart` sends the current selection to the cart.
 */
package com.weltario.weltario.shop.ViewModel

import android.util.Log

import androidx.lifecycle.ViewModel

import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.mapUnWrap
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.CartReturn
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection
import com.weltario.weltario.shop.Dataclasses.ShopItemSelectionZip
import com.weltario.weltario.shop.Dataclasses.UpdateCartParam
import com.weltario.weltario.shop.Repository.CartNumberRepository
import com.weltario.weltario.shop.Repository.ItemRepository
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.shop.ShopSelectionChangeInterface
import com.weltario.weltario.utility.toddmmyyyyy

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.Observables
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

import java.util.Date

class ItemViewModels() : ViewModel(),  ShopSelectionChangeInterface {

    private var itemID: Int = 0

    /**
     * Replays the most recent selection to each new subscriber, so late observers still get the
     * current state.
     */
    private val userSelectionObservable  = BehaviorSubject.create<ShopItemSelection>()

    private lateinit var itemObservable : Observable<ShopItem>

    private lateinit var userSelection : ShopItemSelection
    override fun dateChange(currentDate: Date) {
    }

    override fun skuChange(skuPair: Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>) {
    }

    override fun payOptionClick(
        currentPayWith: ShopItemSelection.PayWith,
        selection: ShopItemSelection
    ) {
    }

    override fun addQuantity() {
        // Capped at `maxQuantity`: with quantity 2 and max 2 it stays 2, but the unchanged
        // selection is still re-emitted.
        if(userSelection.quantity < userSelection.maxQuantity) userSelection.quantity += 1
        push()
    }

    override fun minusQuantity() {
        // Never goes below 1 here, so a selection seeded with quantity 0 keeps 0.
        if(userSelection.quantity > 1) userSelection.quantity -= 1
        push()
    }

    private fun push()
    {
        // Emits the same mutable instance each time, not a copy.
        userSelectionObservable.onNext(userSelection)
    }


    fun init(itemID: Int)
    {
        this.itemID = itemID

    itemObservable = ItemRepository.getItem(itemID)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                // Runs once per item emission on every subscription; the guard keeps later
                // emissions from wiping choices the user already made.
                if(!::userSelection.isInitialized) initUserSelcetion(it)
            }

    }
    private fun initUserSelcetion(item : ShopItem)
    {
        // Prefer the default-priced SKU, otherwise fall back to the first one
        val def = item.item_skus.firstOrNull{it.is_default_price} ?: item.item_skus.firstOrNull()

        // A non-null `price` picks CASH, otherwise a non-null `point_only` picks POINT_ONLY,
        // otherwise POINT_CASH.
        val defPay =
            if(def?.price != null)ShopItemSelection.PayWith.CASH
            else if(def?.point_only != null) ShopItemSelection.PayWith.POINT_ONLY
            else ShopItemSelection.PayWith.POINT_CASH

        // Calendar items start on today's date; other items carry no date.
        val date = if(item.has_calendar) Date() else null

        // Quota 5 gives quantity 1 and max 5; a null or 0 quota gives quantity 0 and max 0.
        // `shop!!` throws if the item has no shop.
        userSelection = ShopItemSelection(
            item.id,
            if((def?.quota?:0) >= 1) 1 else 0,
            selectedSku = def,
            availableSku = item.item_skus,
            payWith = defPay,
            maxQuantity = def?.quota?:0,
            date = date,
            shop = item.shop!!
        )

        if(userSelection.selectedSku != null)
        {
            // Pre-selects, for each option, the value linked to the chosen SKU, so the option UI
            // starts consistent with it.
            item.item_option_value_to_items.forEach {
                val choice = it.findItemOptionValueWithSkuId(userSelection.selectedSku!!.sku)

                if(choice != null) {

                    userSelection.selectionMap[it] = choice
                }
            }

        }
        userSelectionObservable.onNext(userSelection)
    }
    fun setSku(skuPair: Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>)
    {
        userSelection.updateSkuSelection(skuPair)
        push()
    }

    fun setPayWith(pay :  ShopItemSelection.PayWith)
    {
        // An unavailable method leaves `payWith` unchanged, yet the selection is still re-emitted.
        if(userSelection.getAvailablePaymentMethod().contains(pay)) userSelection.payWith = pay
        push()
    }

    fun getItemObservable() : Observable<ShopItem> {
       return itemObservable
    }

    fun getShopSuggestItemObservables() : Observable<Resource<List<Observable<ShopItem>>>>
    {
        // `take(1)` fetches suggestions once from the first item, using its `shop_id`.
        return itemObservable.take(1).switchMap { MainRepository.listItem(0, 3, shopId = it.shop_id).mapUnWrap()}
    }

    fun getOtherRecoomendedItem() : Observable<Resource<List<Observable<ShopItem>>>>
    {
        // Also waits for the first item, then lists items ordered by "-wish".
        return itemObservable.take(1).switchMap { MainRepository.listItem(0, 3, order = "-wish") }.mapUnWrap()
    }

    fun getItemOptionObservable() : Observable<ShopItemSelectionZip>
    {
        // Emits nothing until both the item and the first selection have arrived, then re-pairs on
        // every change to either; each event is logged.
        return Observables.combineLatest(itemObservable.doOnEach { Log.d(javaClass.simpleName,it.toString()) },userSelectionObservable.doOnEach{Log.d(javaClass.simpleName,it.toString())}) {it1, it2 -> ShopItemSelectionZip(it1,it2) }

    }

    fun setDate(date: Date)
    {
        userSelection.date = date
        push()
    }

    fun addTocart() : Observable<Resource<CartReturn.Cart.ShopBasket>>
    {
        // The date is formatted with `toddmmyyyyy`, or sent as null; the SKU id is null when no
        // SKU is selected.
        return ShopRepository.addToCart(UpdateCartParam(userSelection.date?.toddmmyyyyy(), userSelection.getPriceType(),userSelection.quantity,userSelection.selectedSku?.id)).doOnNext {
            // The cart count refreshes only on a successful response.
            if(it.status == Resource.Companion.Status.SUCCESS)CartNumberRepository.update()
        }
    }
}
