/*
 * Drives the checkout screen for a single transaction. The screen lists the basket's hotel-service
 * and item cells, then a confirmation cell, and it is rebuilt whenever TransactionViewModel's list
 * stream emits. The cells call back through TransactionConfirmationInterface, and picker dialogs
 * (phone code, city, delivery way, self-pickup location) report back through onCellClick and
 * onItemConfirm, which forward each choice to the view model. Checkout asks the view model for a
 * CheckOut. It then either settles the transaction with points through ShopRepository or starts
 * the matching payment activity with the transaction id.
 */
package com.weltario.weltario.shop

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOrderDetailFromCart
import com.weltario.weltario.hotel.cells.PhoneCodeCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.PhoneCodeFragment
import com.weltario.weltario.main.data.ShopBasket
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.Cells.DeliveryCell
import com.weltario.weltario.shop.Cells.SelfPickUpCell
import com.weltario.weltario.shop.Cells.TransactionConfirmInfoCell
import com.weltario.weltario.shop.Cells.TransactionItemCell
import com.weltario.weltario.shop.Dataclasses.CHECKOUTWITH
import com.weltario.weltario.shop.Dataclasses.CheckOut
import com.weltario.weltario.shop.Dataclasses.DELIVERY_METHOD
import com.weltario.weltario.shop.Dataclasses.DeliveryData
import com.weltario.weltario.shop.HotelService.Cells.TransactionHotelServiceCell
import com.weltario.weltario.shop.Repository.ShopRepository
import com.weltario.weltario.shop.ViewModel.TransactionViewModel
import com.weltario.weltario.transcation.AliPayActivity
import com.weltario.weltario.transcation.PayPalActivity
import com.weltario.weltario.utility.showDebugToast
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.wxapi.WXPayEntryActivity
import com.uber.autodispose.autoDispose
import io.reactivex.Single
import kotlinx.android.synthetic.main.activity_confirm_transaction_actity.*
import java.util.concurrent.TimeUnit

class ConfirmTransactionActivity : LanguageSupportActivity(), TransactionConfirmationInterface, PickerDialogFragment.PickerDialogFragmentInterface {
    /**
     * Set by changeDelivery so that a later self-pickup location choice can mark the SELF_PICKUP
     * cell of that delivery picker and store the location id on it.
     */
    private var lastDeliveryPickerDialog: PickerDialogFragment? = null


    /**
     * Sets this activity as the listener, so picking a code arrives in onCellClick, which stores
     * it and closes the dialog.
     */
    override fun onPhoneCodeClicked() {
        val phoneCodePicker = PhoneCodeFragment()
        phoneCodePicker.setPickerDialogFragmentInterface(this)
        phoneCodePicker.show(supportFragmentManager)

    }




    /**
     * The chosen city reaches onItemConfirm as a CityLevelCell, where it is passed to the view
     * model to update the delivery fee.
     */
    override fun onCityClicked() {
        val cityPicker = CitySelectFragment()
        cityPicker.selectedCityID = null
        cityPicker.needAllCity = false
        cityPicker.setPickerDialogFragmentInterface(this)
        cityPicker.show(supportFragmentManager)
    }

    /**
     * Contact and address fields from the confirmation cell go straight to the view model.
     */
    override fun setDeliveryParam(
        name: String?, cityId: String?, address: String?, phone: String?, email: String?) {
        vm.setDeliveryParam(name, cityId, address, phone, email)
    }


    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var vm: TransactionViewModel


    /**
     * Single taps only change highlighting, except in two cases: a phone code is applied at once,
     * and a self-pickup or vending-machine delivery cell opens the location dialog and returns
     * before any selection changes.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is DeliveryCell) {
            when (cell.item.deliverWay) {
                // self pickup locations are chosen in a separate dialog
                DELIVERY_METHOD.SELF_PICKUP, DELIVERY_METHOD.VENDING_MACHINE -> {
                    val dialog = SelfPickUpSelectDialogFragment()
                    dialog.setPickerDialogFragmentInterface(this)
                    dialog.show(supportFragmentManager, "")
                    return
                }
                else -> Unit
            }
        }


        // Clears every delivery and pickup cell in this dialog first, so exactly the tapped cell
        // ends up selected.
        pickerDialogFragment.getcells().forEach {
            (it as? DeliveryCell)?.selected = false
            (it as? SelfPickUpCell)?.selected = false

        }

        (cell as? DeliveryCell)?.selected = true
        (cell as? SelfPickUpCell)?.selected = true
        // Phone codes take effect on tap; no confirm step is needed for this picker.
        if (pickerDialogFragment is PhoneCodeFragment && cell is PhoneCodeCell){
            vm.setPhoneCode(cell.item.code)
            pickerDialogFragment.dismiss()
        }

    }

    /**
     * Confirming a DeliveryCell commits the delivery method to the server through the view model.
     * Confirming a SelfPickUpCell only edits the open delivery picker's cells, so the chosen
     * location is sent when that delivery cell is confirmed in turn.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is DeliveryCell) {
            vm.setDelivery(
                itemId = cell.item.itemId,
                deliveryMethod = cell.item.deliverWay,
                selfPickUpLocationId = cell.item.self_pickup_location_id)
                .uiThread()
                .autoDispose(onDestroyScopeProvide)
                .subscribeOnSituation(
                    onLoading = {
                        showLoadingDialog()
                    },
                    onError = {
                        showErrorToast(it.errorMessage)
                        popLoadingDialog()
                    },
                    onSuccess = {
                        popLoadingDialog()
                    }
                )
        } else if (cell is SelfPickUpCell) {
            // For example, confirming pickup location 7 selects the SELF_PICKUP cell, deselects
            // the others and sets its self_pickup_location_id to 7.
            lastDeliveryPickerDialog?.getcells()?.mapNotNull { it as? DeliveryCell }?.forEach {
                it.selected = it.item.deliverWay == DELIVERY_METHOD.SELF_PICKUP
                if (it.selected) {
                    it.item.self_pickup_location_id = cell.item.id
                }
            }
            lastDeliveryPickerDialog?.notifiyAllCellsChanged()
        }

        // A city change reprices delivery; a toast is shown when the update starts and another
        // when it succeeds, and errors fall back to an empty message.
        if (pickerDialogFragment is CitySelectFragment && cell is CityLevelCell ){
            vm.setCityLevel(cell.item)
                .uiThread()
                .autoDispose(onDestroyScopeProvide)
                .subscribe { resource ->
                    when (resource.status) {
                        Resource.Companion.Status.LOADING-> {
                            showLoadingDialog()
                            showToast(R.string.delivery_fee_updating)
                        }
                        Resource.Companion.Status.SUCCESS -> {
                            popLoadingDialog()
                            showToast(R.string.delivery_fee_updated)
                        }
                        Resource.Companion.Status.ERROR -> {
                            popLoadingDialog()
                            showErrorToast(resource.message ?: "")
                        }
                        else -> {}
                    }
                }
        }

    }

    override fun setPayMethod(c: CHECKOUTWITH) {
        vm.setCheckOutWith(c)
    }


    /**
     * Builds one DeliveryCell for each delivery way the item allows, preselecting the basket's
     * current method. Vending machine and self pickup share a single cell created as SELF_PICKUP.
     */
    override fun changeDelivery(shopBasket: ShopBasket) {
        val deliveryPicker = PickerDialogFragment()
        deliveryPicker.titleResourceID = R.string.delivery_way
        val list = mutableListOf<SimpleCell<*, *>>()


        if (shopBasket.item.delivery_to_door) {
            DeliveryCell(
                DeliveryData(
                    DELIVERY_METHOD.TO_DOOR,
                    null,
                    shopBasket.id,
                    null)).also {
                it.selected = DELIVERY_METHOD.TO_DOOR == shopBasket.deliveryEnum
                list.add(it)
            }
        }
        if (shopBasket.item.delivery_eticket) {
            DeliveryCell(
                DeliveryData(
                    DELIVERY_METHOD.ETICKET,
                    null,
                    shopBasket.id,
                    null)).also {
                it.selected = DELIVERY_METHOD.ETICKET == shopBasket.deliveryEnum
                list.add(it)
            }
        }
        // The cell appears if either flag is set, so an item offering only vending-machine
        // delivery still gets a SELF_PICKUP cell.
        if (shopBasket.item.delivery_vending_machine || shopBasket.item.delivery_self_pickup) {
            DeliveryCell(
                DeliveryData(
                    DELIVERY_METHOD.SELF_PICKUP,
                    null,
                    shopBasket.id,
                    null)).also {
                val selfPickUp = DELIVERY_METHOD.SELF_PICKUP == shopBasket.deliveryEnum || shopBasket.deliveryEnum == it.item.deliverWay
                it.selected = selfPickUp
                list.add(it)
            }
        }

        deliveryPicker.addCells(list)
        deliveryPicker.setPickerDialogFragmentInterface(this)

        // Kept so that onItemConfirm can update this dialog after a pickup location is chosen in
        // the nested dialog.
        lastDeliveryPickerDialog = deliveryPicker
        deliveryPicker.show(supportFragmentManager, "")
    }


    /**
     * The success handler requires a non-null data payload; a null would throw at the non-null
     * assertion.
     */
    override fun checkOut() {
        vm.checkOut()
            .subscribeOnSituation(onLoading = {}, onError = { showErrorToast(it.errorMessage) }) {
                handleCheckOut(it.data!!)
            }
    }

    /**
     * POINT_OR_FREE is settled in the app. WX, PAYPAL and ALI hand off to their payment activity;
     * any other value throws.
     */
    private fun handleCheckOut(c: CheckOut) {
        when (c.with) {
            CHECKOUTWITH.POINT_OR_FREE -> checkOutByPoint(c)
            else -> {
                val clz = when (c.with) {
                    CHECKOUTWITH.WX -> WXPayEntryActivity::class.java
                    CHECKOUTWITH.PAYPAL -> PayPalActivity::class.java
                    CHECKOUTWITH.ALI -> AliPayActivity::class.java
                    else -> throw Exception("Not Implemented check out method")
                }
                // Each payment activity gets the transaction id under the same TRANSACTION_ID_TAG
                // key that this activity reads in onCreate.
                startActivity(Intent(this, clz)
                    .putExtra(TRANSACTION_ID_TAG, c.transaction.id)) }
        }
    }

    /**
     * The loading dialog stays up until an error occurs or the two-second delay after success
     * ends; LOADING and other statuses are ignored.
     */
    private fun checkOutByPoint(c: CheckOut) {
        showLoadingDialog()
        ShopRepository.checkOutByPoint(c.transaction.id)
            .uiThread()
            .autoDispose(onDestroyScopeProvide)
            .subscribe {
                showDebugToast(it.toString())
              when (it.status) {
                  Resource.Companion.Status.ERROR ->  {
                      showErrorToast(it.message ?: "")
                      popLoadingDialog()
                  }
                  Resource.Companion.Status.SUCCESS -> {
                      showToast(R.string.finsh_order)
                      // Waits two seconds so the completion toast can be seen, then opens the
                      // order detail. The timer is bound to onDestroy, so it does not fire after
                      // the activity is destroyed.
                      Single.timer(2, TimeUnit.SECONDS).uiThread().autoDispose(onDestroyScopeProvide).subscribe { _ ->
                          popLoadingDialog()
                          startOrderDetailFromCart(c.transaction.id)
                      }
                      // Refreshes the user's data right after a successful point checkout, while
                      // the timer is still running.
                      SelfUserRepository.updateFromServer()                  }
                  else -> {}
              }
            }
    }

    override fun onConfrimClick() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_transaction_actity)
        recyclerView = confirm_transaction_recyclerview
        vm = ViewModelProviders.of(this).get(TransactionViewModel::class.java)
        // Defaults to -1 when the extra is missing; that value is passed to vm.init unchanged.
        val transactId = intent.getIntExtra(TRANSACTION_ID_TAG, -1)

        vm.init(transactId)

        vm.getTransactionObservable()
            .uiThread()
            .autoDispose(onDestroyScopeProvide)
            .subscribe {

            }

        // Each emission replaces every cell: first the hotel-service cells, then the item cells,
        // then one confirmation cell at the end.
        vm.getlistObservalbe()
            .uiThread()
            .autoDispose(onDestroyScopeProvide)
            .subscribe {
                // Clearing first keeps repeated emissions from stacking duplicate rows.
                recyclerView.removeAllCells()
                recyclerView.addCells(it.hotelServiceList.map { observable ->
                    TransactionHotelServiceCell(
                        observable,
                        lifecycle = lifecycle,
                        receiver = vm)
                })

                recyclerView.addCells(it.itemList.map { observable -> TransactionItemCell(observable,lifecycle = lifecycle) })
                // This cell observes the view model's checkout info stream itself, so it is
                // created once per rebuild rather than fed a snapshot.
                recyclerView.addCell(TransactionConfirmInfoCell(vm.getCheckOutInfoObservable(), lifecycle))
            }
    }
}
