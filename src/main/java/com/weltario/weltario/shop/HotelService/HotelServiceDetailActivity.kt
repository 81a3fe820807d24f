/*
 * Shows one hotel service item: an image pager, a single selection cell in a SimpleRecyclerView, a
 * cart badge and an add-to-cart button. The item id from the launching intent goes to
 * HotelServiceDetailViewModel.init. Once the observed item carries data, its images fill the pager
 * and the button is enabled. The cell reports quantity, option and date changes back through
 * HotelServiceSelectionChangeInterface. Option changes open a picker whose confirmation calls
 * vm.setSku, and date changes open DatePickingActivity with request code 0, whose result reaches
 * vm.setDate. Every Rx subscription here is bound to the destroy scope through AutoDispose.
 */
package com.weltario.weltario.shop.HotelService

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startCartActivity
import com.weltario.weltario.main.activities.DatePickingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceItemCell
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceItemOptionCell
import com.weltario.weltario.shop.HotelService.data.HotelServiceItem
import com.weltario.weltario.shop.ViewModel.CartNumberViewModel
import com.weltario.weltario.utility.setHeightWidhtPercentage
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.BadgeView
import com.weltario.weltario.views.ImageAdapter
import com.rd.PageIndicatorView
import com.uber.autodispose.AutoDispose

import java.util.Calendar
import java.util.Date

class HotelServiceDetailActivity : LanguageSupportActivity() ,HotelServiceSelectionChangeInterface,PickerDialogFragment.PickerDialogFragmentInterface{
    /**
     * Flipped by toogleCheckCart and stored by setCartButton, but the button's text and listener
     * are the same whatever its value.
     */
    private  var checkCartEnable: Boolean = false
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var vm: HotelServiceDetailViewModel
    private lateinit var carNumberVM: CartNumberViewModel
    private lateinit var viewPager:ViewPager
    private lateinit var addToCart: TextView
    /**
     * Keeps one option marked in the picker by clearing every HotelServiceItemOptionCell in the
     * dialog first and then marking the clicked cell. If the clicked cell is of another type, all
     * options end up cleared and none is marked.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        pickerDialogFragment.getcells().forEach {
            (it as? HotelServiceItemOptionCell)?.selected = false
        }
        val newCell = cell as? HotelServiceItemOptionCell
        newCell?.apply {
            selected = true
        }
    }

    override fun onConfrimClick() {

    }

    /**
     * Only option cells reach vm.setSku, and any other confirmed cell type is ignored.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if(cell is HotelServiceItemOptionCell){
            val item=cell.item
            vm.setSku(item)
        }

    }

    override fun addQuantity() {
        vm.addQuantity()
    }

    override fun minusQuantity() {
        vm.minusQuantity()
    }

    /**
     * Opens a new picker for the given option and its current value, using the fragment tag
     * "sku_selected". The activity receives its clicks and confirmation through the callbacks
     * above.
     */
    override fun skuChange(skuPair: Pair<HotelServiceItem.HotelServiceItemOption, HotelServiceItem.HotelServiceItemOption.HotelServiceItemOptionValue>) {
        val  fragment=HotelServiceSkuSelectFragment()
        fragment.setPickerDialogFragmentInterface(this)
        fragment.pair = skuPair
        fragment.show(supportFragmentManager,"sku_selected")
    }

    override fun dateChange(currentDate: Date) {
        showDatePicker(currentDate)
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)
        findViewById<ImageView>(R.id.btn_back).setOnClickListener { onBackPressed() }
        findViewById<ConstraintLayout>(R.id.cart_icon_bg_item).setOnClickListener { startCartActivity() }
        recyclerView = findViewById(R.id.fragment_shop_recyclerview)
        addToCart=findViewById(R.id.add_to_cart)
        viewPager=findViewById(R.id.view_pager)
        val pageIndicatorView = findViewById<PageIndicatorView>(R.id.pager_indicator)
        pageIndicatorView.setViewPager(viewPager)
        initViewSize()


        // Falls back to -1 when the extra is absent, and that value is passed to vm.init
        // unchanged.
        val itemId = intent.getIntExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG, -1)
        vm = ViewModelProviders.of(this).get(HotelServiceDetailViewModel::class.java)
        vm.init(itemId)
        // Emissions with null data change nothing, so the button stays disabled until a non-null
        // item arrives.
        vm.getHotelServiceObservable().uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            if (it.data != null){
                viewPager.adapter=ImageAdapter((it.data!!.images))
                addToCart.isEnabled=true
            }

        }

        carNumberVM = ViewModelProviders.of(this).get(CartNumberViewModel::class.java)
        var cartNumberObservable = carNumberVM.getCartNumberObservable()
        // The badge shows the emitted value's toString, so whatever the view model emits appears
        // as is.
        cartNumberObservable.uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
            findViewById<BadgeView>(R.id.badge_item).setText(it.toString())
        }

        // The page holds only this one cell, which gets the view model's combined selection stream
        // and the activity lifecycle to observe it with.
        recyclerView.addCell(HotelServiceItemCell(vm.getHotelServiceItemSelectionZip(),lifecycle))
        setCartButton(checkCartEnable)
    }



    private fun toogleCheckCart() {
        checkCartEnable = !checkCartEnable
        setCartButton(checkCartEnable)
    }

    /**
     * Each click starts a fresh vm.addTocart subscription with blocking loading shown. SUCCESS
     * shows a toast, ERROR shows its message or an empty string, and LOADING does nothing.
     */
    private fun setCartButton(isChecked: Boolean) {
        this. checkCartEnable = isChecked
        addToCart.setText(R.string.add_to_cart)
        addToCart.setOnClickListener {
            vm.addTocart().uiThread().showBlockLoading(this).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
                when (it.status) {
                    Resource.Companion.Status.SUCCESS -> showToast(R.string.added_to_cart)
                    Resource.Companion.Status.ERROR -> showErrorToast(it.message ?: "")
                    Resource.Companion.Status.LOADING -> {}
                }
            }
        }

    }

    /**
     * The range runs from now to six months ahead, so a picker opened on 15 March allows dates up
     * to 15 September. The given date is preselected, and request code 0 must match the branch in
     * onActivityResult.
     */
    private fun showDatePicker(currentDate: Date) {
        val from = Calendar.getInstance()
        val to = Calendar.getInstance()
        to.add(Calendar.MONTH, 6)
        DatePickingActivity.startSelectDate(this@HotelServiceDetailActivity, from, to, Calendar.getInstance().apply { time=currentDate }, 0)
    }

    /**
     * Only request code 0 with RESULT_OK is handled, so a cancelled picker leaves the date as it
     * was. If the result intent or its date extra were missing, the !! and the cast would throw.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when(requestCode){
            0->{
                when(resultCode){
                    Activity.RESULT_OK->{
                        val time = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_DATE_TAG) as Date
                        vm.setDate(time)
                    }
                }
            }
        }
    }


    private fun initViewSize(){
        viewPager.setHeightWidhtPercentage(34f, null)
    }

}
