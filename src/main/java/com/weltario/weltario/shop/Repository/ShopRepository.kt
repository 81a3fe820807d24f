/*
 * Gives the shop, brand, cart, hotel service, review and transaction features one entry point onto
 * the remote API, and each method hands its arguments to NewWeltarioAPIConnect.connect and
 * converts the reply. Reads and writes pass through one to one, but the two bulk delete methods
 * fan a list of ids out into one request per id and fold them into a single stream. The checkout
 * methods also attach the server locale from WeltarioPreferenceManager. No call here depends on an
 * earlier one having been made.
 */
package com.weltario.weltario.shop.Repository

import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCheckOutReturn
import com.weltario.weltario.main.data.DataCheckOutTransactionRequest
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.main.data.ShopBasket
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.concatWithResource
import com.weltario.weltario.repositories.mapToResource
import com.weltario.weltario.shop.Dataclasses.Brand
import com.weltario.weltario.shop.Dataclasses.CartHotelItemDeleteParam
import com.weltario.weltario.shop.Dataclasses.CartItemDelectParam
import com.weltario.weltario.shop.Dataclasses.CartReturn
import com.weltario.weltario.shop.Dataclasses.DeliveryParam
import com.weltario.weltario.shop.Dataclasses.ItemReview
import com.weltario.weltario.shop.Dataclasses.SelfPickupLocation
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.shop.Dataclasses.ShopCategoryReturn
import com.weltario.weltario.shop.Dataclasses.ShopFeatureCity
import com.weltario.weltario.shop.Dataclasses.ShopItemReviewRequest
import com.weltario.weltario.shop.Dataclasses.ShopPopularSearch
import com.weltario.weltario.shop.Dataclasses.TransactionParam
import com.weltario.weltario.shop.Dataclasses.UpdateCartParam
import com.weltario.weltario.shop.Dataclasses.UpdateParam
import com.weltario.weltario.shop.HotelService.data.HotelService
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartRequest
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartUpdateParam
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategoryReturn
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReview
import com.weltario.weltario.shop.HotelService.data.HotelServiceItemReviewRequest

import io.reactivex.Observable

/**
 * Stateless singleton. Each method wraps one call on NewWeltarioAPIConnect.connect in
 * mapToResource, so callers always get Observable<Resource<...>> rather than the raw response.
 */
object ShopRepository {

    /**
     * Takes no paging arguments; whatever the server returns comes back wrapped in ReturnQuery.
     */
    fun getShopFeatureCities(): Observable<Resource<ReturnQuery<ShopFeatureCity>>> {
        return NewWeltarioAPIConnect.connect
                .getShopFeatureCity().mapToResource()
    }

    fun getShopDetail(shopId: Int): Observable<Resource<Shop>> {
        return NewWeltarioAPIConnect.connect
                .getShopDetail(shopId).mapToResource()
    }

    /**
     * Fetches a single hotel service by its numeric id.
     */
    fun getHotelService(hotelServiceId: Int): Observable<Resource<HotelService>> {
        return NewWeltarioAPIConnect.connect
                .getHotelService(hotelServiceId).mapToResource()
    }

    /**
     * The caller's id is passed to getHotelServiceCategories, and the result is a
     * HotelServiceCategoryReturn rather than a list type.
     */
    fun getHotelServiceCategory(hotelServiceCategoryId: Int): Observable<Resource<HotelServiceCategoryReturn>> {
        return NewWeltarioAPIConnect.connect
                .getHotelServiceCategories(hotelServiceCategoryId).mapToResource()
    }


    /**
     * The parameter order differs from the API call: this method takes categoryId, cityId, shopId,
     * but getCategory receives categoryId, shopId, cityId. shopId defaults to null, so callers
     * browsing by city alone can omit it.
     */
    fun getShopCategory(categoryId: Int, cityId: String?, shopId: Int? = null): Observable<Resource<ShopCategoryReturn>> {
        return NewWeltarioAPIConnect.connect
                .getCategory(categoryId, shopId, cityId).mapToResource()
    }

    fun getHotelServiceItem(hotelServiceItemId: Int): Observable<Resource<HotelServiceItem>> {
        return NewWeltarioAPIConnect.connect
                .getHotelServiceItem(hotelServiceItemId).mapToResource()
    }

    /**
     * The local name hit is passed as the named argument hits, and cursor and hit go through
     * unchanged for paging.
     */
    fun listHotelServiceItem(hotelServiceCategoryId: Int, cursor: Int, hit: Int): Observable<Resource<ReturnQuery<HotelServiceItem>>> {
        return NewWeltarioAPIConnect.connect
                .listHotelServiceItem(hotelServiceCategoryId = hotelServiceCategoryId, cursor = cursor, hits = hit).mapToResource()
    }


    fun listMyCart(): Observable<Resource<CartReturn>> {
        return NewWeltarioAPIConnect.connect
                .listMyCart().mapToResource()
    }

    /**
     * isRecommend and shopCateId are nullable and forwarded as they are, so a caller can leave
     * either filter unset.
     */
    fun listShop(cursor: Int, hit: Int, isRecommend: Boolean?, shopCateId: Int?)
            : Observable<Resource<ReturnQuery<Shop>>> {
        return NewWeltarioAPIConnect.connect
                .getShops(cursor, hit, isRecommend, shopCateId).mapToResource()
    }

    /**
     * Unlike listShop, isRecommend is required here and there is no category filter.
     */
    fun listBrand(cursor: Int, hit: Int, isRecommend: Boolean)
            : Observable<Resource<ReturnQuery<Brand>>> {
        return NewWeltarioAPIConnect.connect
                .getBrands(cursor, hit, isRecommend).mapToResource()
    }

    /**
     * Changes an existing basket entry identified by cartId. It uses the same UpdateCartParam type
     * as the first addToCart overload and returns the same basket type.
     */
    fun updateShopBasker(cartId: Int, param: UpdateCartParam)
            : Observable<Resource<CartReturn.Cart.ShopBasket>> {
        return NewWeltarioAPIConnect.connect
                .updateBasket(cartId, param).mapToResource()

    }

    /**
     * Returns a DataTransaction, the same type that getTransation and updateTransaction produce.
     */
    fun createTransaction(param: TransactionParam): Observable<Resource<DataTransaction>> {
        return NewWeltarioAPIConnect.connect
                .createTransaction(param).mapToResource()
    }


    fun addToCart(param: UpdateCartParam): Observable<Resource<CartReturn.Cart.ShopBasket>> {
        return NewWeltarioAPIConnect.connect
                .addToCart(param).mapToResource()
    }


    /**
     * Overloads addToCart by parameter type: a HotelServiceCartRequest goes to addHotelService and
     * yields a hotel service basket, not a shop basket.
     */
    fun addToCart(param: HotelServiceCartRequest): Observable<Resource<CartReturn.HotelServiceItemBasket>> {
        return NewWeltarioAPIConnect.connect
                .addHotelService(param).mapToResource()
    }

    fun getShopPopularSearch(): Observable<Resource<ReturnQuery<ShopPopularSearch>>> {
        return NewWeltarioAPIConnect.connect
                .getShopPopularSearch().mapToResource()
    }


    /**
     * itemId is a String here, while most lookups in this object take Int ids.
     */
    fun createShopItemReview(itemId: String, request: ShopItemReviewRequest): Observable<Resource<ItemReview>> {
        return NewWeltarioAPIConnect.connect
                .createItemReview(itemId, request).mapToResource()
    }


    fun createHotelServiceItemReview(
            hotelServiceItemId: String,
            request: HotelServiceItemReviewRequest): Observable<Resource<HotelServiceItemReview>> {
        return NewWeltarioAPIConnect.connect
                .createHotelServiceItemReview(hotelServiceItemId, request).mapToResource()
    }




    /**
     * The empty check is required because Kotlin's reduce throws on an empty list. In that case
     * the method emits a single success Resource holding 1 without contacting the API. With ids a,
     * b, c, the fold produces (a.concatWithResource { b }).concatWithResource { c }.
     */
    fun deleteHotelService(param: CartHotelItemDeleteParam): Observable<Resource<Any>> {
        if (param.hotel_service_cart_ids.isEmpty()) {
            return Observable.just(Resource.success(1))
        } else {
            // Deletes one by one, chaining each request after the previous result
            return param.hotel_service_cart_ids
                    .map { NewWeltarioAPIConnect.connect.deleteHotelService(it.hotel_service_cart_id).mapToResource() }
                    .reduce { acc, observable -> acc.concatWithResource { observable } }
        }
    }


    /**
     * Mirrors deleteHotelService, except that each cart_id is converted with toString because
     * deleteItemCart is called with a String. An empty cart_ids list likewise returns success
     * holding 1 with no network call.
     */
    fun deleteCartItem(param: CartItemDelectParam): Observable<Resource<Any>> {
        if (param.cart_ids.isEmpty()) {
            return Observable.just(Resource.success(1))
        } else {
            // Deletes one by one, chaining each request after the previous result
            return param.cart_ids
                    .map { NewWeltarioAPIConnect.connect.deleteItemCart(it.cart_id.toString()).mapToResource() }
                    .reduce { acc, observable -> acc.concatWithResource { observable } }
        }
    }

    /**
     * The locale is read from preferences on every call, so a change in settings applies to the
     * next checkout, and it is passed ahead of the request body.
     */
    fun checkOutTransaction(request: DataCheckOutTransactionRequest): Observable<Resource<DataCheckOutReturn>> {
        return NewWeltarioAPIConnect.connect.checkOutTransaction(
                WeltarioPreferenceManager.getServerNeededLocale(),
                request).mapToResource()
    }

    /**
     * Reuses the general checkout endpoint with a fixed pay_opt of "point_or_free". Only
     * transaction_id is set on the request. Both checkout paths send
     * WeltarioPreferenceManager.getServerNeededLocale() alongside the request.
     */
    fun checkOutByPoint(transactionId: Int): Observable<Resource<DataCheckOutReturn>> {
        return NewWeltarioAPIConnect.connect.checkOutTransaction(
                WeltarioPreferenceManager.getServerNeededLocale(),
                DataCheckOutTransactionRequest(pay_opt = "point_or_free", transaction_id = transactionId)
        ).mapToResource()
    }
    /**
     * Returns main.data.ShopBasket, which is a different type from the CartReturn.Cart.ShopBasket
     * returned by addToCart and updateShopBasker.
     */
    fun updateDelivery(itemId: String, deliveryParam: DeliveryParam): Observable<Resource<ShopBasket>> {
        return NewWeltarioAPIConnect.connect
                .updateDeliveryMethod(itemId, deliveryParam).mapToResource()
    }


    /**
     * Looks up a single pickup location by its numeric id.
     */
    fun getSelfPickUpLocation(locationId: Int): Observable<Resource<SelfPickupLocation>> {
        return NewWeltarioAPIConnect.connect.getSelfPickUpLocation(locationId).mapToResource()
    }


    /**
     * Edits a hotel service entry still in the cart, addressed by its cart id as a String.
     */
    fun updateHotelService(hotelServiceCartId: String, param: HotelServiceCartUpdateParam): Observable<Resource<CartReturn.HotelServiceItemBasket>> {

        return NewWeltarioAPIConnect.connect.updateHotelService(hotelServiceCartId, param).mapToResource()

    }
    /**
     * Uses the same param and return types as updateHotelService, but addresses an entry that
     * already belongs to a transaction and calls a separate endpoint.
     */
    fun updateTransactionHotelService(transactionHotelServiceId: String, param: HotelServiceCartUpdateParam): Observable<Resource<CartReturn.HotelServiceItemBasket>> {

        return NewWeltarioAPIConnect.connect.updateTransactionHotelService(transactionHotelServiceId, param).mapToResource()

    }

    /**
     * Fetches by numeric transaction id, so callers can reload a transaction produced by
     * createTransaction.
     */
    fun getTransation(transactionId: Int): Observable<Resource<DataTransaction>> {
        return NewWeltarioAPIConnect.connect.getTransaction(transactionId).mapToResource()

    }


    /**
     * Sends an UpdateParam for the given transaction and returns the updated DataTransaction.
     */
    fun updateTransaction(transactionId: Int, updateParam: UpdateParam): Observable<Resource<DataTransaction>> {
        return NewWeltarioAPIConnect.connect.updateTransaction(transactionId, updateParam).mapToResource()
    }
}
