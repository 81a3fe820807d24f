/*
 * Loads one transaction by id, turns its item and hotel service baskets into one BehaviorSubject
 * per cell, and keeps a single checkout info object that is recomputed and re-emitted after every
 * delivery, contact, city, phone code or payment change. Call init first, because every repository
 * call uses the stored transaction id. Each setter that touches checkout data reads the lateinit
 * checkoutInfoCellData, so it must wait until getTransactionObservable has emitted a response with
 * item basket data. checkOut sends the hotel service special requests before it posts the
 * transaction update built from the locally collected delivery fields.
 */
package com.weltario.weltario.shop.ViewModel

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.DataTransaction
import com.weltario.weltario.main.data.HotelServiceItemBasket
import com.weltario.weltario.main.data.ItemBasket
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.concatWithResource
import com.weltario.weltario.shop.Dataclasses.CHECKOUTWITH
import com.weltario.weltario.shop.Dataclasses.CheckOut
import com.weltario.weltario.shop.Dataclasses.ChekcOutInfoCellData
import com.weltario.weltario.shop.Dataclasses.DELIVERY_METHOD
import com.weltario.weltario.shop.Dataclasses.DeliveryParam
import com.weltario.weltario.shop.Dataclasses.TransactionConfirmList
import com.weltario.weltario.shop.Dataclasses.TransactionHotelServiceCellData
import com.weltario.weltario.shop.Dataclasses.TransactionItemCellData
import com.weltario.weltario.shop.Dataclasses.UpdateParam
import com.weltario.weltario.shop.HotelService.Cells.TransactionHotelServiceCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceCartUpdateParam
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.utility.Util

import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject

/**
 * Also receives special requests typed into hotel service cells, which are stored on those cells'
 * subjects until checkout.
 */
class TransactionViewModel : ViewModel(), TransactionHotelServiceCell.TransactionHotelServiceCellSpecialRequestReceiver {
    private val disposables = mutableListOf<Disposable>()
    /**
     * Stays -1 until init runs, and repository calls pass it unchanged.
     */
    private var transactionId:Int = -1
    private var dataTransaction: DataTransaction? = null
    private lateinit var checkoutInfoCellData:ChekcOutInfoCellData

    /**
     * Local delivery form state, filled field by field in setDeliveryParam and checked by the
     * validation methods below.
     */
    private val updateParam =
        UpdateParam(
            delivery = UpdateParam.Delivery(
                address = UpdateParam.Address("",null,"","","")
            )
        )


    private val listObservable :BehaviorSubject<TransactionConfirmList> = BehaviorSubject.create()
    /**
     * Keyed by basket id; entries are overwritten when the transaction is reloaded, and no entry
     * is ever removed.
     */
    private val itemObservableMap :MutableMap<String,BehaviorSubject<TransactionItemCellData>> = mutableMapOf()
    private val hotelServiceObservableMap :MutableMap<String,BehaviorSubject<TransactionHotelServiceCellData>> = mutableMapOf()
    private val checkoutInfoObservable :BehaviorSubject<ChekcOutInfoCellData> = BehaviorSubject.create()


    //----- begin of Hotel Service Specialo request ------
    override fun updateHotelServiceSpecialRequest(hotelServiceBasketId: String, request: String){
        // Subjects in this map are created with a value, so blockingFirst returns at once; the
        // change is not emitted, and checkOut reads it back through blockingFirst.
        hotelServiceObservableMap[hotelServiceBasketId]?.let { o->
            if(o.blockingFirst().specialRequest != request){
                // updated in place, not re-emitted
                o.value!!.specialRequest = request
            }
        }

    }

    //-----end of Hotel Specialo request ------





    fun init(transactionId :Int){
        this.transactionId = transactionId
    }






    fun getTransactionObservable():Observable<Resource<DataTransaction>>{
        // handleTransactionOnNext sees every emission, including loading ones, and ignores any
        // without item basket data.
        return ShopRepository.getTransation(transactionId).doOnNext { response ->
            handleTransactionOnNext(response)
        }
    }

    fun setCheckOutWith(c:CHECKOUTWITH){
        // Throws if called before the first transaction data has set up checkoutInfoCellData.
        checkoutInfoCellData.checkoutwith = c
        updateAndPushCheckOutInfo()
    }


    /**
     * Refreshes only dataTransaction and the checkout info; the cell subjects are not rebuilt.
     */
    private fun updateTransaction() :Observable<Resource<DataTransaction>>{
        return ShopRepository.getTransation(transactionId).doOnNext { response ->
            response.data?.let{ data ->
                dataTransaction = data
                updateAndPushCheckOutInfo()
            }
        }
    }

    fun setDelivery(itemId: String, deliveryMethod : DELIVERY_METHOD,selfPickUpLocationId : Int?):Observable<Resource<Any>>{
        // Maps the enum to the string the delivery update request sends.
        val stringDeliveryMethod = when(deliveryMethod){
            DELIVERY_METHOD.TO_DOOR -> "to-door"
            DELIVERY_METHOD.ETICKET -> "eticket"
            DELIVERY_METHOD.VENDING_MACHINE -> "vending-machine"
            DELIVERY_METHOD.SELF_PICKUP -> "self-pickup"
        }
        // On success, the matching item cell gets the returned basket and is re-emitted so its
        // view refreshes. switchMap then refetches the transaction, drops loading responses and
        // passes errors through.
        return (ShopRepository.updateDelivery(itemId,DeliveryParam(stringDeliveryMethod,selfPickUpLocationId))
            .doOnNext { response ->
                response.data?.let { basket ->
                    val o = itemObservableMap[basket.id]
                    o?.let{
                        o.value!!.basket = basket
                        o.onNext(o.value!!)
                    }
                }
                // Runs for every response, including loading and error, so the checkout flags
                // reflect the current cell baskets.
                updateAndPushCheckOutInfo()
            }
            .switchMap { response ->
                if(response.data != null){
                    updateTransaction()
                }else{
                    if(response.status == Resource.Companion.Status.LOADING){
                        Observable.empty()
                    }else {
                        Observable.just(response)
                    }
                }
            }) as Observable<Resource<Any>>

    }

    /**
     * Null arguments leave their fields unchanged; the phone is also copied into the checkout
     * data, where checkOut uses it to build the formatted number.
     */
    fun setDeliveryParam(name:String? = null, cityId:String?=null, address:String?=null, phone:String?=null, email:String?=null){
        //save to local and pushed to check out
        val addr = updateParam.delivery.address
        name?.let{
            addr.name = it
        }
        cityId?.let{
            addr.city_id = it
        }
        address?.let{
            addr.address = it
        }
        phone?.let{
            addr.phone = it
        }
        email?.let{
            addr.email = it
        }


        //then push to the update param of check out data
        phone?.let{
            checkoutInfoCellData.phone = it
        }
        updateAndPushCheckOutInfo()
    }

    /**
     * Updates the checkout data locally before posting, so the city shows at once; the request
     * then sends only city_id, with every other address field null.
     */
    fun setCityLevel(cityLevel: DataCityLevel):Observable<Resource<DataTransaction>>{
        //save to local and pushed to check out

        checkoutInfoCellData.cityName = cityLevel.name.parse()
        // A null city id becomes an empty string, which isAddressInfoCheckPassed rejects.
        checkoutInfoCellData.updateParam.delivery.address.city_id = cityLevel.city_id ?: ""
        updateAndPushCheckOutInfo()

        //then post to backend
        val param = UpdateParam(
            delivery = UpdateParam.Delivery(
                address = UpdateParam.Address(
                    null,
                    cityLevel.city_id,
                    null,
                    null,
                    null
                )
            )
        )
        // A successful response replaces dataTransaction and re-pushes the checkout info.
        return ShopRepository.updateTransaction(transactionId,param).doOnNext { response ->
            response.data?.let { data ->
                dataTransaction = data
                updateAndPushCheckOutInfo()
            }
        }
    }

    fun setPhoneCode(code:String){
        checkoutInfoCellData.phoneCode = code
        updateAndPushCheckOutInfo()
    }




    //-----begin of CHECKOUT code ------
    fun getCheckOutInfoObservable():BehaviorSubject<ChekcOutInfoCellData>{
        return checkoutInfoObservable
    }

    /**
     * Recomputes every derived flag and emits the same instance each time; dataTransaction must
     * already be set or the non-null assertion throws.
     */
    private fun updateAndPushCheckOutInfo(){

        checkoutInfoCellData.apply {
            isAddressNeeded = isAddressInfoNeeded()
            enabled = shouldCheckOutEnable()
            isPayNeeded = isPayCashNeeded(dataTransaction)
            transaction = dataTransaction!!
        }
        checkoutInfoObservable.onNext(checkoutInfoCellData)
    }

    private fun setUpCheckOutButtonData(dataTransaction :DataTransaction){
        // A price of exactly 0 selects POINT_OR_FREE; for example, 12.5 selects PAYPAL.
        val checkoutWith = if(dataTransaction.price == 0f) CHECKOUTWITH.POINT_OR_FREE else CHECKOUTWITH.PAYPAL
        // Several positional values come from isCustomerInfoNeeded and isPayCashNeeded;
        // updateAndPushCheckOutInfo recomputes the derived flags on the next change.
        checkoutInfoCellData = ChekcOutInfoCellData(
            !isCustomerInfoNeeded(dataTransaction),
            isPayCashNeeded(dataTransaction),
            checkoutWith,
            updateParam,
            false,
            isCustomerInfoNeeded(dataTransaction),
            dataTransaction,
            null,
            null,
            null
        )
        checkoutInfoObservable.onNext(checkoutInfoCellData)
    }

    /**
     * A missing transaction or a zero price both mean no payment step.
     */
    private fun isPayCashNeeded(dataTransaction: DataTransaction?) :Boolean {
        if(dataTransaction == null){
            return false
        }
        return dataTransaction.price != 0f
    }

    private fun shouldCheckOutEnable():Boolean{
        return isCustomerInfoCheckPassed() && isAddressInfoCheckPassed()
    }

    /**
     * Hotel service delivery counts only when there are no item cells; otherwise the answer is
     * true when any item cell has TO_DOOR delivery. With one eticket item and a hotel service that
     * has delivery, the result is false.
     */
    private fun isAddressInfoNeeded() :Boolean{
        if(itemObservableMap.isEmpty()){
            for(behaviorSubject in hotelServiceObservableMap.values){
                val value = behaviorSubject.value!!
                if(value.basket.hotel_service_item.has_delivery){
                    return true
                }
            }
        }

        for(behaviorSubject in itemObservableMap.values){
            val value = behaviorSubject.value!!
            if(value.basket.deliveryEnum == DELIVERY_METHOD.TO_DOOR){
                return true
            }
        }

        return false

    }
    private fun isAddressInfoCheckPassed() :Boolean{
        // The check applies only once a transaction has loaded and an address is needed; it
        // requires a valid email, a city id, a phone and a phone code, but not a name.
        if(dataTransaction != null && isAddressInfoNeeded()){
            return  Util.isEmail(updateParam.delivery.address.email ?:"") &&
                    !checkoutInfoCellData.updateParam.delivery.address.city_id.isNullOrEmpty() &&
                    !updateParam.delivery.address.phone.isNullOrEmpty()&&
                    !checkoutInfoCellData.phoneCode.isNullOrEmpty()

        }
        return true
    }


    /**
     * With no loaded transaction, or none that needs customer info, this check passes; otherwise
     * name, phone, phone code and a valid email are all required.
     */
    private fun isCustomerInfoCheckPassed() :Boolean{
        //first check if need
        dataTransaction?.let { transaction ->
            if(isCustomerInfoNeeded(transaction)){
                return !updateParam.delivery.address.name.isNullOrEmpty() &&
                        !updateParam.delivery.address.phone.isNullOrEmpty() &&
                        !checkoutInfoCellData.phoneCode.isNullOrEmpty() &&
                        Util.isEmail(updateParam.delivery.address.email ?:"")
            }else{
                return true
            }
        }
        return true
    }

    /**
     * Any item basket makes customer info needed; with none, a single hotel service item that has
     * delivery is enough.
     */
    private fun isCustomerInfoNeeded(t:DataTransaction):Boolean{
        var needed = t.item_basket.isNotEmpty()
        if(!needed){
            t.hotel_serviec_item_basket.forEach{ basket ->
                basket.transaction_hotel_service_items.forEach{ transactionitem->
                    if(transactionitem.hotel_service_item.has_delivery){
                        needed = true
                    }
                }
            }
        }
        return needed
    }


    /**
     * With no hotel service cells, a single success is returned so the chain in checkOut still
     * continues.
     */
    private fun updateHotelServiceSpecialRequest() :Observable<Resource<Any>>{
        if(hotelServiceObservableMap.isEmpty()){
            return Observable.just(Resource.success(-1))
        }
        // one update per hotel service basket, chained one after another
        return hotelServiceObservableMap.toList().map { pair ->
            val data = pair.second.blockingFirst()
            // Sends each cell's stored special request as the user note for its basket id.
            ShopRepository.updateTransactionHotelService(data.basket.id, HotelServiceCartUpdateParam(user_note=data.specialRequest)) as Observable<Resource<Any>>
        }.reduce{ o1, o2 ->
            o1.concatWithResource{o2}
        }
    }


    fun checkOut(): Observable<Resource<CheckOut>>{
        // Builds the phone sent at checkout as "+(code) number"; for example, phone code 49 with
        // phone 1234567 becomes "+(49) 1234567".
        val param = updateParam.copy().apply {
            this.delivery.address.apply {
                phone = "+(${checkoutInfoCellData.phoneCode}) ${this@TransactionViewModel.checkoutInfoCellData.phone}"
            }
        }

        // Special requests are posted before the transaction update.
        return updateHotelServiceSpecialRequest().concatWithResource{
            ShopRepository.updateTransaction(transactionId,param)
        }.map { response ->
            return@map if(response.data != null){
                val with = checkoutInfoObservable.value!!.checkoutwith
                Resource.success(CheckOut(with,response.data!!))
            }else{
                if(response.status == Resource.Companion.Status.LOADING){
                    Resource.loading(null)
                }else{
                    Resource.error(response.message ?:"",response.data)
                }
            }
        }
    }

    //---- end of CHECKOUT code --------

    fun getlistObservalbe():Observable<TransactionConfirmList>{
        return listObservable
    }




    /**
     * Responses without item basket data, such as loading states, change nothing.
     */
    private fun handleTransactionOnNext(response:Resource<DataTransaction>) {
        if(response.data?.item_basket == null){
            return
        }
        // Set before setUpCheckOutButtonData, because later checkout pushes dereference
        // dataTransaction.
        dataTransaction = response.data
        setUpCheckOutButtonData(response.data!!)

        val itemBaskets : List<ItemBasket> =  response.data!!.item_basket
        val listItem = mutableListOf<TransactionItemCellData>()
        // Each shop basket becomes one cell, flagged as first or last within its item basket;
        // three shop baskets give (true,false), (false,false), (false,true), and a single one
        // gives (true,true).
        itemBaskets.forEach{ itemBasket ->
            itemBasket.shop_baskets.forEachIndexed { i, shopBasket ->
                listItem.add(
                    TransactionItemCellData(
                        shopBasket,
                        i==0,
                        i == itemBasket.shop_baskets.lastIndex
                    )
                )
            }
        }

        val items :List<BehaviorSubject<TransactionItemCellData>> = listItem.map{ itemCellData ->
            val behaviorSubject :BehaviorSubject<TransactionItemCellData> = BehaviorSubject.create()
            behaviorSubject.onNext(itemCellData)
            // Reloading replaces the subject for the same basket id, so cells built from earlier
            // lists stop receiving delivery updates.
            itemObservableMap[itemCellData.basket.id] = behaviorSubject
            return@map behaviorSubject
        }

        /*----- Hotel Service ------ */
        val itemHotelServices :List<HotelServiceItemBasket> =  response.data!!.hotel_serviec_item_basket
        val listHotelService = mutableListOf<TransactionHotelServiceCellData>()
        itemHotelServices.forEach{ hotelServiceItemBasket ->
            hotelServiceItemBasket.transaction_hotel_service_items.forEachIndexed{i,transactionHotelServiceItem ->
                listHotelService.add(
                    TransactionHotelServiceCellData(
                        transactionHotelServiceItem,
                        "",
                        i==0,
                        i == hotelServiceItemBasket.transaction_hotel_service_items.lastIndex
                    )
                )
            }
        }

        val hotelServiceItems :List<BehaviorSubject<TransactionHotelServiceCellData>> = listHotelService.map{ itemCellData ->
            val behaviorSubject :BehaviorSubject<TransactionHotelServiceCellData> = BehaviorSubject.create()
            behaviorSubject.onNext(itemCellData)
            // Keyed by the cell's basket id, the same id updateHotelServiceSpecialRequest later
            // sends.
            hotelServiceObservableMap[itemCellData.basket.id] = behaviorSubject
            return@map behaviorSubject
        }



        // The hotel service subjects come first in the list, then the item subjects.
        listObservable.onNext(TransactionConfirmList(hotelServiceItems,items))



    }




    /**
     * Disposes every subscription held in the disposables list when the view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        disposables.forEach{
            it.dispose()
        }
    }

}
