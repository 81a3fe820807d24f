/*
 * Extension functions on Context that open the app's screens: each builds an explicit Intent for
 * one activity, puts ids and options under tag constants, and starts it. Most are one-line
 * wrappers. startOrderDetailFromCart launches a two-screen stack, startPostDetailActivity hands a
 * post pool over through the application object, and SuggestLoginDialog shows a login prompt
 * instead of navigating.
 */
package com.weltario.weltario.extension

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.weltario.weltario.Constants
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioApplication
import com.weltario.weltario.main.activities.CityViewActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.activities.OthersProfileActivity
import com.weltario.weltario.main.activities.PostDetailActivity
import com.weltario.weltario.main.activities.ReportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.shop.CartActivity
import com.weltario.weltario.shop.CITY_NAME_HINT_TAG
import com.weltario.weltario.shop.HOTEL_SERVICE_CATEGORY_ID_TAG
import com.weltario.weltario.shop.HOTEL_SERVICE_LAYER_TAG
import com.weltario.weltario.shop.ITEM_ID_TAG
import com.weltario.weltario.shop.SHOP_CATEGORY_ID_TAG
import com.weltario.weltario.shop.SHOP_CITY_ID_TAG
import com.weltario.weltario.shop.SHOP_ID_TAG
import com.weltario.weltario.shop.SHOP_LAYER_TAG
import com.weltario.weltario.shop.TRANSACTION_ID_TAG
import com.weltario.weltario.shop.HotelService.HotelServiceCateActivity
import com.weltario.weltario.shop.HotelService.HotelServiceDetailActivity
import com.weltario.weltario.shop.ItemActivity
import com.weltario.weltario.shop.ShopActivity
import com.weltario.weltario.shop.TransactionViewActivity
import com.weltario.weltario.signin.SigninActivity

fun Context.startItemDetailActivity(id : Int) =
        startActivity(Intent(this, ItemActivity::class.java)
                                .putExtra(ITEM_ID_TAG, id))
fun Context.startHotelServiceDetailActivity(id : Int) =
        startActivity(Intent(this, HotelServiceDetailActivity::class.java)
            .putExtra(Constants.HOTEL_SERVICE_ITEM_ID_TAG, id))

/**
 * The nullable layer is put as a boxed value; when it is null, the key is still present but holds
 * no value.
 */
fun Context.startShopDetailActivity(id: Int, layer : Int? = null) =
        startActivity(Intent(this, ShopActivity::class.java)
                .putExtra(SHOP_LAYER_TAG, layer)
                .putExtra(SHOP_ID_TAG, id)
        )

fun Context.startHotelServiceActivity(cateId: Int , layer: Int) =
        startActivity(Intent(this, HotelServiceCateActivity::class.java)
            .putExtra(HOTEL_SERVICE_CATEGORY_ID_TAG, cateId)
            .putExtra(HOTEL_SERVICE_LAYER_TAG, layer)
        )

fun Context.startTransSactionViewActivity(transactionId: Int) =
        startActivity(Intent(this, TransactionViewActivity::class.java)
                .putExtra(TRANSACTION_ID_TAG, transactionId))

fun Context.startCartActivity() =
        startActivity(Intent(this, CartActivity::class.java))

/**
 * Opens the same ShopActivity as startShopDetailActivity, but also sends a category, a city and a
 * name hint; with no arguments it sends category 0 and layer 1.
 */
fun Context.startShopCategoryActivity(cateId: Int = 0 , layer: Int = 1,
                                      shopId : Int? = null, cityId : String? = null, cityNameHint : String? = null) =
        startActivity(Intent(this, ShopActivity::class.java)
                .putExtra(SHOP_CATEGORY_ID_TAG, cateId)
                .putExtra(SHOP_LAYER_TAG, layer)
                .putExtra(SHOP_ID_TAG, shopId)
                .putExtra(SHOP_CITY_ID_TAG, cityId)
                .putExtra(CITY_NAME_HINT_TAG, cityNameHint)
        )

fun Context.startOtherUserActivity(userId: Int) =
        startActivity(Intent(this, OthersProfileActivity::class.java).putExtra(Constants.USER_ID_TAG, userId))

/**
 * startActivities places CartActivity on top of MainActivity, so pressing Back from the cart
 * returns to the main screen; both intents carry the transaction id.
 */
fun Context.startOrderDetailFromCart(transactionId : Int){
    val mainIntent = Intent(this, MainActivity::class.java)
    // CLEAR_TOP removes any activities above an existing instance instead of stacking a second
    // copy.
    mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    mainIntent.putExtra(TRANSACTION_ID_TAG, transactionId)

    val cartIntent = Intent(this, CartActivity::class.java)
    cartIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
    cartIntent.putExtra(TRANSACTION_ID_TAG, transactionId)
    startActivities(arrayOf(mainIntent, cartIntent))
}

fun Context.startReportUserActivity(userId: Int) =
        startActivity(Intent(this, ReportActivity::class.java)
                .putExtra(ReportActivity.REPORT_ID_TAG, userId)
                .putExtra(ReportActivity.REPORT_TYPE_TAG, ReportActivity.REPORT_TYPE_USER))

fun Context.startPostDetailActivity(
        postRepository: PostDataPool? = null,
        position : Int = 0, hidePostButton : Boolean = false) {
    // Any context that is not a LanguageSupportActivity, such as the application context, returns
    // silently, so neither the pool nor the screen is set up.
    if (this !is LanguageSupportActivity) return
    // The pool travels through a static field rather than the intent. It stays referenced until
    // the next call, and calling with no pool clears it to null.
    WeltarioApplication.recentPostRepository = postRepository
    startActivity(Intent(this, PostDetailActivity::class.java)
            .putExtra(Constants.POST_POSITION_TAG, position)
            .putExtra(PostDetailActivity.HIDE_POST_BUTTON_TAG, hidePostButton)
    )
}

fun Context.startCityViewActivity(city: DataCity? = null, focusSearch: Boolean = false){
        val intent = Intent(this, CityViewActivity::class.java)
        intent.putExtra(Constants.CITY_TAG, city)
        intent.putExtra(Constants.FOCUS_SEARCH_TAG, focusSearch)
        startActivity(intent)
}

/**
 * The default message is read from resources at call time, so it follows the current locale.
 */
fun Context.SuggestLoginDialog(message: String = this.getString(R.string.please_login)){
    val buttonText = getString(R.string.login)
    val dialog = GeneralDialogFragment.newInstance(message, buttonText)
    // The click dismisses the dialog first and then starts SigninActivity from this context.
    dialog.setContentTextOnClickListener(View.OnClickListener { dialog.dismiss(); this@SuggestLoginDialog.startActivity(Intent(it.context, SigninActivity::class.java)) })
    // For any context that is not an AppCompatActivity, the dialog is built but never shown.
    if (this is AppCompatActivity) dialog.show(this.supportFragmentManager, "suggest_login_dialog")
}
