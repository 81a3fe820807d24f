/*
 * Shows the shopping cart by observing a CartViewModel shared with the host activity. Each cart
 * emission rebuilds the list, and each pay emission refreshes totals, points and button states.
 * Checkout is passed to the context when it implements CartChangeInterface. Deleting the selection
 * goes through a confirmation dialog that calls back into this fragment. Every view field is
 * lateinit and bound in onCreateView, so onViewCreated and renderPayInfo rely on that order, and
 * each subscription is tied to scopeProvider through AutoDispose.
 */
package com.weltario.weltario.shop

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.shop.Cells.CartHotelServiceCell
import com.weltario.weltario.shop.Cells.CartItemCell
import com.weltario.weltario.shop.Dataclasses.PayData
import com.weltario.weltario.shop.ViewModel.CartViewModel
import com.weltario.weltario.utility.roundUp
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.RadioButtonSmall
import com.uber.autodispose.AutoDispose

class CartFragment : AutoDisposeFragment(), PickerDialogFragment.PickerDialogFragmentInterface {
    /**
     * Required by PickerDialogFragmentInterface; cell clicks and item confirmations are ignored
     * here, and only onConfrimClick acts on the dialog.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    /**
     * Dialog shown before deleting the selection; it only sets the title text and a 40 by 40 dp
     * delete icon, and the user's confirmation comes back through onConfrimClick.
     */
    class ConfirmDeleteSelectedFragment : PickerDialogFragment() {
        override fun getTitleResourceId(): Int? {
            return R.string.confirm_delete
        }

        override fun getTitleIconWidthDP(): Int {
            return 40
        }

        override fun getTitleIconHeightDp(): Int {
            return 40
        }

        override fun getTitleIconResId(): Int? {
            return R.drawable.icon_itin_delete
        }
    }

    /**
     * Runs when the delete dialog is confirmed: the deletion is observed on the UI thread, shows a
     * blocking loading view while it runs, and is disposed with the fragment's scope.
     */
    override fun onConfrimClick() {
        vm.delectSelected().uiThread().showBlockLoading(requireContext()).`as`(AutoDispose.autoDisposable<Any>(scopeProvider)).subscribe()
    }

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var payButton: TextView
    private lateinit var pointIcon: ImageView
    private lateinit var pointPrice: TextView
    private lateinit var payNowPriceText: TextView
    private lateinit var payNowPrice: TextView
    private lateinit var currencynow: TextView
    private lateinit var currencyfront: TextView
    private lateinit var currencytotal: TextView
    private lateinit var allSelectedRadioButton: RadioButtonSmall
    private lateinit var frontDeskPrice: TextView
    private lateinit var frontDeskPriceText: TextView
    private lateinit var vm: CartViewModel
    private lateinit var payInfo:View
    private lateinit var textAll:TextView
    private lateinit var deleteSelected:TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity rather than the fragment, so the same CartViewModel instance is
        // shared with the activity and any other fragment that fetches it the same way.
        vm = ViewModelProviders.of(activity!!).get(CartViewModel::class.java)

    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the returned view is attached by the fragment manager;
        // touching any of these fields before this runs throws for an uninitialized lateinit.
        return inflater.inflate(R.layout.fragment_cart, container,false).apply {
            recyclerView = findViewById(R.id.recycler_view)
            payButton = findViewById<Button>(R.id.textView267)
            frontDeskPriceText = findViewById(R.id.pay_at_font_desk)
            frontDeskPrice = findViewById(R.id.front_desk_price)
            payNowPriceText = findViewById(R.id.pay_now)
            payNowPrice = findViewById(R.id.pay_now_price)
            pointIcon = findViewById(R.id.imageView116)
            pointPrice = findViewById(R.id.total_point)
            currencyfront = findViewById(R.id.currency_text5)
            currencynow = findViewById(R.id.currency_text3)
            currencytotal = findViewById(R.id.currency_text6)
            allSelectedRadioButton = findViewById(R.id.radioButtonSmall)
            payInfo = findViewById(R.id.pay_info)
            textAll = findViewById(R.id.textView269)
            deleteSelected = findViewById(R.id.delete)
        }
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.setLoadingMore(true)
        // Each emission clears and rebuilds the whole list, hotel-service cells first and item
        // cells after, so the list reflects only the latest cart.
        vm.getCartObservable().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { cartList ->
            recyclerView.removeAllCells()
            recyclerView.addCells(cartList.hotelServiceList.map {
                CartHotelServiceCell(it, lifecycle)
            }
            )
            recyclerView.addCells(cartList.tiemSelectList.map {
                CartItemCell(it, lifecycle)
            })
        }


        vm.getPayObservable().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            renderPayInfo(it)
        }
        // If the context does not implement CartChangeInterface, the safe cast yields null and the
        // tap does nothing.
        payButton.setOnClickListener {
            (context as? CartChangeInterface)?.checkout()
        }
        // These first listeners always request select-all; renderPayInfo replaces both once pay
        // data arrives.
        allSelectedRadioButton.setOnClickListener {
            vm.SelecctOrUnSelectAll(true)
        }
        textAll.setOnClickListener {
            vm.SelecctOrUnSelectAll(true)
        }
        // The currency labels are set once, when the view is created.
        currencynow.text = WeltarioPreferenceManager.activeCurrencyCode
        currencyfront.text = WeltarioPreferenceManager.activeCurrencyCode
        currencytotal.text = WeltarioPreferenceManager.activeCurrencyCode
    }

    /**
     * Applies one PayData snapshot. Example: quantity 0 disables the pay button, greys the delete
     * text and removes its listener, while quantity 2 enables both.
     */
    private fun renderPayInfo(payData: PayData) {
        payButton.isEnabled = payData.quantity > 0
        // With no front-desk amount the price reads 0, and the visibility of the front-desk views
        // is left as it was.
        if(payData.hotelCashInUserCurrency == null) {
            frontDeskPrice.setText("0")
        }else{
            frontDeskPriceText.visibility = View.VISIBLE
            currencyfront.visibility = View.VISIBLE
            frontDeskPrice.visibility = View.VISIBLE
            frontDeskPrice.setText("${payData.hotelCashInUserCurrency.toFloat().roundUp()}")
        }
        payNowPrice.setText("${payData.cashInUserCurrency.roundUp()}")
        pointPrice.setText(payData.point.toString())
        allSelectedRadioButton.isSelected = payData.isAllSelected
        // The listeners are replaced on every emission and capture this snapshot's isAllSelected,
        // so a tap sends its inverse: true leads to SelecctOrUnSelectAll(false).
        allSelectedRadioButton.setOnClickListener {
            vm.SelecctOrUnSelectAll(!payData.isAllSelected)
        }
        textAll.setOnClickListener {
            vm.SelecctOrUnSelectAll(!payData.isAllSelected)
        }
        if(payData.quantity > 0){
            deleteSelected.setTextColor(requireContext().resources.getColor(R.color.textBlack))
            deleteSelected.setOnClickListener {
                ConfirmDeleteSelectedFragment().apply {
                    // The dialog reports to this fragment, so its confirmation reaches
                    // onConfrimClick.
                    setPickerDialogFragmentInterface(this@CartFragment)
                }.show(fragmentManager!!)
            }
        }else{
            deleteSelected.setTextColor(requireContext().resources.getColor(R.color.textGrey))
            deleteSelected.setOnClickListener(null)

        }

    }
}
