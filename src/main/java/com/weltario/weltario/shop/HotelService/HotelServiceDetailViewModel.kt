/*
 * Holds one hotel service item and the user's current choice of sku, quantity, date and option
 * values. init must run first: it loads the item from ShopRepository and caches it, and the first
 * non-null emission seeds a selection into a BehaviorSubject. That seeding happens in doOnNext, so
 * it only runs once something subscribes to the item stream. The setters and quantity handlers
 * change the same selection object in place and re-emit it. addTocart sends the current selection
 * and refreshes the cart count on success.
 */
package com.weltario.weltario.shop.HotelService

import androidx.lifecycle.ViewModel
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Dataclasses.CartReturn
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartRequest
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem.HotelServiceItemOption
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemSelection
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemSelectionZip
import com.weltario.weltario.shop.Repository.CartNumberRepository
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.utility.toddmmyyyyy
import io.reactivex.Observable
import io.reactivex.rxkotlin.Observables
import io.reactivex.subjects.BehaviorSubject
import java.util.Date

class HotelServiceDetailViewModel: ViewModel(),HotelServiceSelectionChangeInterface {
    /**
     * Stays -1 until init assigns the real id.
     */
    private var hotelServiceItemId = -1
    private lateinit var serviceItemObservable : Observable<Resource<HotelServiceItem>>
    private val observable = BehaviorSubject.create<HotelServiceItemSelection>()

    fun init(hotelServiceItemId: Int) {
        this.hotelServiceItemId = hotelServiceItemId
        // cache shares a single fetch, but doOnNext sits downstream of it and runs for every
        // subscriber; the hasValue check stops later subscribers from replacing a selection the
        // user already changed.
        serviceItemObservable = ShopRepository.getHotelServiceItem(hotelServiceItemId)
            .cache()
            .doOnNext {
                if(it.data!= null && !observable.hasValue()){
                    initHotelServiceSelection(it.data)
                }
            }
    }

    fun getHotelServiceObservable() : Observable<Resource<HotelServiceItem>> {
        return serviceItemObservable
    }

    /**
     * Quantity starts at 1 only if the chosen sku has quota; for example quota 3 gives quantity 1
     * and max 3. With no skus, the sku is null and both quantity and max are 0.
     */
    private fun initHotelServiceSelection(hotelServiceItem: HotelServiceItem) {

        //select default sku or first sku in the list
        val primarySku = hotelServiceItem.hotel_service_item_skus.find{it.is_default_price} ?: hotelServiceItem.hotel_service_item_skus.firstOrNull()
        //set up time if the service need date selection
        val date = if (hotelServiceItem.has_calendar) Date() else null

        // the selection map keeps its default value
        val itemSelection =
            HotelServiceItemSelection(
                hotelServiceItem.id,
                if((primarySku?.quota ?: 0) >= 1) 1 else 0,
                selectedSku = primarySku,
                availableSku = hotelServiceItem.hotel_service_item_skus,
                maxQuantity = primarySku?.quota ?: 0,
                date = date,
                hotelService = hotelServiceItem.hotel_service
                )



        // check if sku is contain in uniquely distributed sku option if yes set the selectionMap
        hotelServiceItem.hotel_service_item_option_value_to_hotel_service_items.forEach { hotelServiceItemOptionValueToHotelServiceItem ->
            hotelServiceItemOptionValueToHotelServiceItem.hotel_service_item_option_values?.apply{
                if(this.isNotEmpty()){
                    itemSelection.selectedSku?.apply {
                        val itemOptionValue =
                            hotelServiceItemOptionValueToHotelServiceItem.findItemOptionValueWithSkuId(
                                sku
                            )
                        //if there is a option value found with the sku , add it to the selection map.
                        itemOptionValue?.apply{
                            // The map key is the option-to-item entry, so each option holds at
                            // most one preselected value.
                            itemSelection.selectionMap[hotelServiceItemOptionValueToHotelServiceItem] = this
                        }
                    }
                }
            }
        }

        observable.onNext(itemSelection)

    }

    fun getHotelServiceItemSelectionZip(): Observable<HotelServiceItemSelectionZip> {

        // Nothing is emitted until both streams have a value; after that, every selection change
        // is paired again with the latest loaded item.
        return Observables.combineLatest(
            observable,
            serviceItemObservable.filter { it.data != null }.map { it.data!! },
            {t1: HotelServiceItemSelection, t2: HotelServiceItem -> HotelServiceItemSelectionZip(t2,t1) }
        )
    }

    override fun dateChange(currentDate: Date) {

    }

    fun setDate(date: Date) {
        // Throws if no selection has been seeded yet, and re-emits the same mutated instance
        // rather than a copy.
        val value = observable.value!!
        value.date = date
        observable.onNext(value)
    }

    override fun skuChange(skuPair: Pair<HotelServiceItemOption, HotelServiceItemOption.HotelServiceItemOptionValue>) {

    }

    fun setSku(sku: Pair<HotelServiceItemOption, HotelServiceItemOption.HotelServiceItemOptionValue>) {
        val value = observable.value!!
        value.updateSkuSelection(sku)
        observable.onNext(value)
    }

    fun addTocart(): Observable<Resource<CartReturn.HotelServiceItemBasket>> {
        val value = observable.value
        // The date is null when the item has no calendar, because the seeded date was null.
        val dateStr = if(value != null && value.date != null) value.date!!.toddmmyyyyy() else null

        return ShopRepository.addToCart(
            HotelServiceCartRequest(
                dateStr,
                value!!.selectedSku?.id,
                value.quantity,
                ""
            )
        ).doOnNext{
            // Only a successful response refreshes the cart count; loading and error emissions
            // pass through unchanged.
            if(it.status == Resource.Companion.Status.SUCCESS){
                CartNumberRepository.update()
            }
        }
    }

    override fun addQuantity() {
        // Capped at the sku quota: with max 3, taps go 1 to 2 to 3 and then are ignored.
        if(observable.value!!.quantity < observable.value!!.maxQuantity){
            val newSelection = observable.value!!
            newSelection.quantity+=1
            observable.onNext(newSelection)
        }
    }

    override fun minusQuantity() {
        // The floor is 1, so a selection seeded at 0 (quota 0) stays at 0, and addQuantity also
        // blocks it because max is 0.
        if(observable.value!!.quantity > 1){
            val newSelection = observable.value!!
            newSelection.quantity-=1
            observable.onNext(newSelection)

        }
    }
}
