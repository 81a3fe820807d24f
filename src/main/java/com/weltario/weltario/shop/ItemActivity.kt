/*
 * Shows one shop item's detail screen: an image pager, an option list and an add-to-cart button,
 * all fed by ItemViewModels through Rx streams that are disposed when the activity is destroyed.
 * The item id comes from the launching intent or from an app link, and vm.init receives it before
 * any stream is subscribed. Choices made in the detail cell, the picker dialogs and the date
 * picker come back through the implemented callback interfaces and reach the view model through
 * setters such as setSku, setPayWith and setDate. A cart-count view model drives the badge, and a
 * wish view model handles wish toggles.
 */
package com.weltario.weltario.shop

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.startCartActivity
import com.weltario.weltario.main.activities.DatePickingActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.dialog.DialogView
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.shop.Cells.ItemDetailCell
import com.weltario.weltario.shop.Cells.ItemOptionCell
import com.weltario.weltario.shop.Cells.PaySelectionCell
import com.weltario.weltario.shop.Dataclasses.ShopItem
import com.weltario.weltario.shop.Dataclasses.ShopItemSelection
import com.weltario.weltario.shop.ViewModel.CartNumberViewModel
import com.weltario.weltario.shop.ViewModel.ItemViewModels
import com.weltario.weltario.shop.ViewModel.WishViewModel
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.BadgeView
import com.rd.PageIndicatorView
import com.uber.autodispose.autoDispose
import java.net.URLEncoder
import java.util.Calendar
import java.util.Date

class ItemActivity : LanguageSupportActivity(), ShopSelectionChangeInterface, DialogView.DialogCallBackInterface, WishInterface, PickerDialogFragment.PickerDialogFragmentInterface {
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        // Unselects every cell in the dialog and then marks the tapped one, so only one choice is
        // shown as selected. The lambda's cell shadows the parameter: the loop works on each
        // dialog cell, while the two lines after it act on the tapped cell.
        pickerDialogFragment.getcells().forEach { cell->
            (cell as? ItemOptionCell)?.selected = false
            (cell as? PaySelectionCell)?.selected = false
        }
        (cell as? ItemOptionCell)?.selected = true
        (cell as? PaySelectionCell)?.selected = true
    }

    override fun onConfrimClick() {
    }

    /**
     * Applies the confirmed picker choice by cell type. An ItemOptionCell sets the SKU, a
     * PaySelectionCell sets the payment method, and any other cell type changes nothing.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if(cell is ItemOptionCell){
            vm.setSku(cell.item)
        }
        if(cell is PaySelectionCell){
            vm.setPayWith(cell.item)
        }
    }

    override fun wishOrUnwish(id: Int, wish: Boolean) {
        // The emitted value is not used; autoDispose ends the subscription when the activity is
        // destroyed.
        wishVM.wishUnwishItem(id, wish).uiThread().autoDispose(onDestroyScopeProvide).subscribe {
        }
    }

    override fun onItemClick(cellDataObject: Any, cellPos: Int) {
        // Only PayWith data objects are handled; a tap on any other cell data is ignored.
        if(cellDataObject is ShopItemSelection.PayWith){
            vm.setPayWith(cellDataObject)
        }
    }
    override fun addQuantity() {
        vm.addQuantity()
    }

    override fun minusQuantity(){
        vm.minusQuantity()
    }

    override fun skuChange(skuPair: Pair<ShopItem.ItemOption, ShopItem.ItemOption.ItemOptionValue>) {
        // The dialog reports taps and confirmation to onCellClick and onItemConfirm, because this
        // activity is registered as its interface.
        val dialog = SkuSelectFragment()
        dialog.setPickerDialogFragmentInterface(this)
        dialog.pair = skuPair
        dialog.show(this.supportFragmentManager, "sku_selected")
    }

    override fun payOptionClick(currentPayWith: ShopItemSelection.PayWith, selection: ShopItemSelection) {
        // Passes the current payment method and the full selection so the dialog can build its
        // choices; the result returns through onItemConfirm.
        val dialog = PaySelectionFragment()
        dialog.setPickerDialogFragmentInterface(this)
        dialog.currentPayWith = currentPayWith
        dialog.shopItemSelection = selection
        dialog.show(this.supportFragmentManager, "pay_option")
    }

    override fun dateChange(currentDate: Date){
        showDatePicker(currentDate)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_item)
        setMarginTopForStatusBar(findViewById(R.id.btn_back))
        findViewById<ImageView>(R.id.btn_back).setOnClickListener {
            onBackPressed()
        }
        recyclerView = findViewById(R.id.fragment_shop_recyclerview)
        addToCart = findViewById(R.id.add_to_cart)
        findViewById<ConstraintLayout>(R.id.cart_icon_bg_item).setOnClickListener{
            this@ItemActivity.startCartActivity()
        }

        vm = ViewModelProviders.of(this).get(ItemViewModels::class.java)
        wishVM = ViewModelProviders.of(this).get(WishViewModel::class.java)
        // Constants.localIdOrQueryId picks between the intent extra, which is 0 when absent, and
        // the id read from the app link query.
        val localItemId = Constants.localIdOrQueryId(this@ItemActivity.intent.getIntExtra(ITEM_ID_TAG, 0),
                Constants.getAppLinkQueryId(this, Constants.SHARE_LINK_PARAMETER_ITEM_ID, ShopActivity::class.java))
        vm.init(localItemId)
        // Each item emission rebuilds the pager adapter, rebinds the indicator, enables add to
        // cart and replaces the share listener, so sharing always uses the latest item.
        vm.getItemObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe { item->
            findViewById<ViewPager>(R.id.view_pager).adapter = ImageAdaper(item?.images)
            findViewById<PageIndicatorView>(R.id.pager_indicator).setViewPager(findViewById(R.id.view_pager))
            addToCart.isEnabled = true
            findViewById<ImageView>(R.id.share).setOnClickListener {
                // The title and the price are URL-encoded as UTF-8, and %20 is an encoded space
                // joining the currency code to the price. For example, a title of "Red Hat" is
                // sent as "Red+Hat".
                val referLink = "${Constants.SHARE_LINK}${Constants.SHARE_LINK_MODULE_ITEM}?${Constants.SHARE_LINK_PARAMETER_ITEM_ID}=${item.id}&${Constants.SHARE_LINK_PARAMETER_TITLE}=${(URLEncoder.encode(item.title.parse(), "UTF-8"))}&${Constants.SHARE_LINK_PARAMETER_DESCRIPTION}=${WeltarioPreferenceManager.activeCurrencyCode}%20${(URLEncoder.encode(item.getDefaultDisplayPriceStringInUserCurrency(), "UTF-8"))}&${Constants.SHARE_LINK_PARAMETER_LOCALE}=${WeltarioPreferenceManager.getServerNeededLocale()}"
                val shareString = getString(R.string.share_text_shop_item, SelfUserRepository.getUserName(this@ItemActivity), item.title.parse(), referLink)
                this@ItemActivity.shareText(shareString)
            }
        }

        carNumberVM = ViewModelProviders.of(this).get(CartNumberViewModel::class.java)
        // Each emitted cart count is written to the badge as text.
        carNumberVM.getCartNumberObservable().uiThread().autoDispose(onDestroyScopeProvide).subscribe {
            findViewById<BadgeView>(R.id.badge_item).setText(it.toString())

        }
        // The single detail cell watches the item options within the activity lifecycle and gets
        // this activity, which implements the quantity, SKU, payment and date callbacks above.
        recyclerView.addCell(ItemDetailCell(vm.getItemOptionObservable(), lifecycle, this))
        recyclerView.postDelayed({
        }, 500)

        // Installs the add-to-cart handler; checkCartEnable starts out false.
        setCartButton(checkCartEnable)
    }

    private var checkCartEnable = false
    /**
     * Flips the flag and reapplies the button setup with the new value.
     */
    private fun toogleCheckCart(){
        checkCartEnable = !checkCartEnable
        setCartButton(checkCartEnable)
    }

    private fun setCartButton(checkCartEnable: Boolean){
        this.checkCartEnable = checkCartEnable
        addToCart.setText(R.string.add_to_cart)
        addToCart.setOnClickListener {
            // Each tap runs addTocart behind a blocking loading indicator. SUCCESS shows a
            // centered long toast, ERROR shows the message or an empty string, and LOADING does
            // nothing.
            vm.addTocart().uiThread().showBlockLoading(this).autoDispose(onDestroyScopeProvide).subscribe {
                when(it.status){
                    Resource.Companion.Status.SUCCESS ->{
                        showToast(R.string.added_to_cart, Toast.LENGTH_LONG, Gravity.CENTER)
                    }
                    Resource.Companion.Status.ERROR ->{
                        showErrorToast(it.message?:"")
                    }
                    Resource.Companion.Status.LOADING ->{
                    }
                }
            }
        }
    }

    /**
     * Assigned in onCreate or setCartButton; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var vm: ItemViewModels
    private lateinit var wishVM: WishViewModel
    private lateinit var carNumberVM: CartNumberViewModel
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var addToCart: TextView


    /**
     * Creates one full-size ImageView per image; a null list gives zero pages.
     */
    private class ImageAdaper(val imageList: List<DataFile>?) : PagerAdapter(){
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Each page's key object is the ImageView itself, because instantiateItem returns that
            // view.
            return view == `object`
        }

        override fun getCount(): Int {
            return imageList?.size ?: 0
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // Removes the ImageView that instantiateItem added for this page.
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val iv = ImageView(container.context)
            iv.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            iv.scaleType = ImageView.ScaleType.CENTER_CROP
            container.addView(iv)
            // Glide loads the image URL into the view, which is center-cropped to fill the page.
            Glide.with(container.context).load(imageList?.get(position)?.url).into(iv)
            return iv
        }
    }

    private fun showDatePicker(currentDate: Date) {
        // Dates can be picked from now up to six months ahead; a current date of 10 January gives
        // a latest date of 10 July. Request code 0 is the value onActivityResult checks for.
        val minDate = Calendar.getInstance()
        val maxDate = Calendar.getInstance()
        maxDate.add(Calendar.MONTH, 6)
        val currentDateCal = Calendar.getInstance()
        currentDateCal.time = currentDate
        DatePickingActivity.startSelectDate(this, minDate, maxDate, currentDateCal, 0)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only a result with OK for request 0 changes the date; a cancelled picker leaves the
        // chosen date as it was.
        if(requestCode == 0 && resultCode == Activity.RESULT_OK){
            val d = data!!.getSerializableExtra(DatePickingActivity.RESULT_SELECT_DATE_TAG) as Date
            vm.setDate(d)
        }
    }

}
