/*
 * Drives the plan, coupon, FX-rate and weather screens from the home screen's shortcuts and checks
 * what their lists show and which rows the server's data gains or keeps. Each test starts the app
 * and reaches later screens with next. It waits with idleUntil, because loads and fragment changes
 * finish after the tap that starts them. Shared helpers lay a RecyclerView out in a tall box so
 * cells below the screen get views, count JSON rows on the server that match given fields, and
 * find a dialog's content through its fragment tag. The coupon tests share a signed-in start
 * through coupons.
 */
package com.weltario.weltario

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.view.View.MeasureSpec
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.coupon.activities.CouponDetailActivity
import com.weltario.weltario.coupon.activities.CouponListingActivity
import com.weltario.weltario.fxRate.activities.FxRateCurrencyListingActivity
import com.weltario.weltario.fxRate.activities.FxRateListingActivity
import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.main.activities.OthersProfileActivity
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.plan.activities.PlanDetailActivity
import com.weltario.weltario.plan.activities.PlanListingActivity
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.weather.activities.WeatherDetailActivity
import com.weltario.weltario.weather.activities.WeatherListingActivity
import com.weltario.weltario.weather.activities.WeatherSearchActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream

/** Plans, coupons, FX rates and weather, from the home shortcuts. */
class PlansJobsTest : AppTest() {

    /**
     * Starts the app and taps the home view with the given id. The returned activity is the home
     * screen itself, so callers pass it to next to reach the screen that the tap launched.
     */
    private fun home(shortcut: Int): Activity = startApp().also { it.findViewById<View>(shortcut).performClick() }

    /** The view of cell [i], laid out in a tall list so that every cell has one. */
    private fun RecyclerView.cell(i: Int): View {
        // Scrolling first makes the layout manager place position i among the laid-out rows. The
        // 1000 by 20000 pixel measure and layout below then give it and its neighbours view
        // holders, even without a real window.
        scrollToPosition(i)
        // check throws IllegalStateException if the holder never appears, so a missing cell fails
        // here and not as a null dereference on the return line.
        check(idleUntil {
            // The measure and layout pass runs again after each idle step, because the adapter's
            // items may only arrive once earlier loads finish.
            measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(20000, MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 20000)
            findViewHolderForAdapterPosition(i) != null
        })
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Reads the text of the TextView with the given id under this view. It throws if no such view
     * exists, and an empty text gives an empty string.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Searches the whole window, so ids inside included layouts and fragments are found too.
     */
    private fun Activity.text(id: Int) = window.decorView.text(id)

    private fun Activity.list(id: Int): SimpleRecyclerView = findViewById(id)

    /**
     * Counts the entries of the server list name whose fields equal every given pair as ints. A
     * missing field reads as null and never matches, and with no pairs every entry counts. For
     * example, count("pins", "userid" to 1, "post_id" to 301) is 1 once that pin exists, whatever
     * other fields the row has.
     */
    private fun count(name: String, vararg pairs: Pair<String, Int>) = server.list(name).count { e ->
        pairs.all { (k, v) -> e.asJsonObject[k]?.asInt == v }
    }

    /**
     * Returns the content view of the dialog under the tag. It gives null while the fragment or
     * its dialog does not exist yet, so callers can poll it inside idleUntil. A fragment under
     * that tag that is not a DialogFragment throws ClassCastException.
     */
    private fun FragmentActivity.dialog(tag: String): View? =
        supportFragmentManager.findFragmentByTag(tag)?.let { it as DialogFragment }?.dialog?.findViewById(android.R.id.content)

    /**
     * Opens the plan listing from home, taps cell index and waits until the detail screen has
     * inflated its name view, so callers can read its fields straight away.
     */
    private fun openPlan(index: Int): PlanDetailActivity {
        val plans = next(home(R.id.home_plan_tv), PlanListingActivity::class.java)
        plans.list(R.id.activity_plan_listing_recycler_view).cell(index).performClick()
        return next(plans, PlanDetailActivity::class.java).also { d -> check(idleUntil { d.findViewById<View>(R.id.name) != null }) }
    }

    @Test
    fun plansListedAndFilteredByCity() {
        val plans = next(home(R.id.home_plan_tv), PlanListingActivity::class.java)
        val list = plans.list(R.id.activity_plan_listing_recycler_view)
        // Before any city is chosen, all three plans are listed.
        assertTrue(idleUntil { list.itemCount == 3 })
        assertEquals("Two days in Tokyo", list.cell(0).text(R.id.name))
        assertEquals("Bob", list.cell(0).text(R.id.user_name))
        // The second child of the first city level in the server's data is parsed with the app's
        // own Gson into the type the city picker delivers. It is then handed to onItemConfirm
        // directly instead of being chosen through the picker's UI.
        val osaka = server.list("city_levels")[0].asJsonObject["children"].asJsonArray[1]
        val level = NewWeltarioAPIConnect.gson.fromJson(osaka, DataCityLevel::class.java)
        plans.onItemConfirm(CitySelectFragment(), CityLevelCell(0, level, list))
        // Choosing the city reloads the list down to its single plan, and the header shows the
        // chosen city's name.
        assertTrue(idleUntil { list.itemCount == 1 && list.cell(0).text(R.id.name) == "Osaka in a day" })
        assertEquals("Osaka", plans.text(R.id.city_name_tv))
    }

    @Test
    fun planDetailLikeFollowShareAndMap() {
        // Sign-in makes user 1 the actor, so the like and follow rows below are counted for userid
        // 1.
        signIn("alice@example.com", "alice-pass")
        val plan = openPlan(0)
        assertEquals("Two days in Tokyo", plan.text(R.id.name))
        assertEquals(4, plan.list(R.id.activity_plan_detail_list_location_recycler_view).itemCount)
        assertEquals("1", plan.text(R.id.no_of_like))

        // A like adds a plan_likes row for user 1 and plan 1 and raises the shown count from 1 to
        // 2.
        plan.findViewById<View>(R.id.like).performClick()
        assertTrue(idleUntil { count("plan_likes", "userid" to 1, "plan_id" to 1) == 1 })
        assertEquals("2", plan.text(R.id.no_of_like))

        val follow = plan.findViewById<View>(R.id.follow_user)
        // Visibility is polled because the follow button may still be hidden right after the
        // detail opens.
        assertTrue(idleUntil { follow.visibility == View.VISIBLE })
        follow.performClick()
        assertTrue(idleUntil { count("follows", "follower_id" to 1, "followee_id" to 2) == 1 })

        plan.findViewById<View>(R.id.share).performClick()
        // Sharing starts a chooser. The share intent sits in its EXTRA_INTENT, and its text
        // carries a plan link whose plan_id is that of the opened plan.
        val share = shadowOf(plan).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("m_app/plan?plan_id=1&"))

        plan.findViewById<View>(R.id.user_image).performClick()
        assertEquals(OthersProfileActivity::class.java.name, shadowOf(plan).nextStartedActivity.component!!.className)

        // The switch adds a fragment tagged map, and its view is polled because fragment
        // transactions commit asynchronously.
        plan.findViewById<View>(R.id.map_list_switch).performClick()
        assertTrue(idleUntil { plan.supportFragmentManager.findFragmentByTag("map")?.view != null })
        val map = plan.supportFragmentManager.findFragmentByTag("map")!!.requireView()
        assertEquals("Two days in Tokyo", map.text(R.id.plan_name))
        assertEquals("1", map.text(R.id.plan_no_of_attraction))
        assertEquals("1", map.text(R.id.plan_no_of_nightlife))
    }

    @Test
    fun addAllPinsEveryUnpinnedPost() {
        signIn("alice@example.com", "alice-pass")
        val plan = openPlan(0)
        assertEquals("1", plan.text(R.id.no_of_location))
        // Adding all creates pin rows for user 1 for posts 301 and 303, and the location counter
        // drops from 1 to 0.
        plan.findViewById<View>(R.id.add_all_to_itinerary).performClick()
        assertTrue(idleUntil { count("pins", "userid" to 1, "post_id" to 301) == 1 })
        assertEquals(1, count("pins", "userid" to 1, "post_id" to 303))
        assertEquals("0", plan.text(R.id.no_of_location))
    }

    @Test
    fun visitorLikeIsRefused() {
        // logout finishes through an Rx subscription. The flag is set in its callback and polled,
        // so the plan opens only once the user is a visitor.
        var visitor = false
        SelfUserRepository.logout().subscribe { visitor = true }
        check(idleUntil { visitor })
        val plan = openPlan(1)
        // As a visitor, the tap only shows a toast: neither the displayed like count nor the
        // plan_likes rows of plan 2 change.
        plan.findViewById<View>(R.id.like).performClick()
        assertTrue(idleUntil { ShadowToast.getLatestToast() != null })
        assertEquals("0", plan.text(R.id.no_of_like))
        assertEquals(0, count("plan_likes", "plan_id" to 2))
    }

    /**
     * Every coupon test starts signed in as user 1, whose points are 120 before any redemption.
     */
    private fun coupons(): CouponListingActivity {
        signIn("alice@example.com", "alice-pass")
        return next(home(R.id.home_ticket_tv), CouponListingActivity::class.java)
    }

    /**
     * Switches the ViewPager2 to page i and returns that page's list. fragmentCache entries are
     * read through get(), which can give null, so the page's fragment is waited for until it
     * exists and has a view.
     */
    private fun CouponListingActivity.page(i: Int): SimpleRecyclerView {
        findViewById<ViewPager2>(R.id.coupon_view_pager).currentItem = i
        check(idleUntil { fragmentCache[i]?.get()?.view != null })
        return fragmentCache[i]!!.get()!!.requireView().findViewById(R.id.recycler_view)
    }

    @Test
    fun couponsRedeemableAndMine() {
        val activity = coupons()
        val redeemable = activity.page(0)
        // Page 0 lists four redeemable coupons. The second is already redeemed, so its button
        // shows the redeemed label.
        assertTrue(idleUntil { redeemable.itemCount == 4 })
        assertEquals("Tokyo Ramen 10% off", redeemable.cell(0).text(R.id.name))
        assertEquals("50", redeemable.cell(0).text(R.id.point))
        assertEquals(activity.getString(R.string.coupon_redeemed), redeemable.cell(1).text(R.id.button))
        val mine = activity.page(1)
        assertTrue(idleUntil { mine.itemCount == 2 })
        assertEquals("Osaka street food set", mine.cell(1).text(R.id.name))
    }

    @Test
    fun redeemTakesThePointsAndReloadsMine() {
        val activity = coupons()
        // The mine page is created before the redemption, so its reload can be observed
        // afterwards.
        val mine = activity.page(1)
        val redeemable = activity.page(0)
        // The tap only opens a confirm dialog tagged general_confirm_cancel_dialog, and the
        // redemption happens once its confirm button is pressed.
        redeemable.cell(0).findViewById<View>(R.id.button).performClick()
        assertTrue(idleUntil { activity.dialog("general_confirm_cancel_dialog") != null })
        activity.dialog("general_confirm_cancel_dialog")!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { redeemable.cell(0).text(R.id.button) == activity.getString(R.string.coupon_redeemed) })
        // The user's points drop by the coupon's 50, so 120 − 50 = 70, and the mine page grows
        // from 2 to 3 coupons.
        assertEquals(70, server.user(1)!!["point"].asInt)
        assertTrue(idleUntil { mine.itemCount == 3 })
    }

    @Test
    fun notEnoughPointsShowsReminderAndRedeemsNothing() {
        val activity = coupons()
        val redeemable = activity.page(0)
        // For cell 2 the tap shows the plain general_dialog with the not-enough-points text
        // instead of the confirm dialog. No redemption row or point change follows.
        redeemable.cell(2).findViewById<View>(R.id.button).performClick()
        assertTrue(idleUntil { activity.dialog("general_dialog") != null })
        assertEquals(activity.getString(R.string.point_not_enough), activity.dialog("general_dialog")!!.text(R.id.dialog_content))
        assertEquals(0, count("redemptions", "userid" to 1, "coupon_id" to 3))
        assertEquals(120, server.user(1)!!["point"].asInt)
    }

    @Test
    fun couponDetailSharesAndAsksToSaveItsImage() {
        val activity = coupons()
        activity.page(0).cell(1).performClick()
        val detail = next(activity, CouponDetailActivity::class.java)
        assertEquals("Free museum map", detail.findViewById<View>(R.id.coupon_cell).text(R.id.name))
        assertEquals(View.VISIBLE, detail.findViewById<View>(R.id.share).visibility)
        detail.findViewById<View>(R.id.share).performClick()
        val share = shadowOf(detail).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT)!!.contains("m_app/coupon?coupon_id=2&"))
        detail.findViewById<View>(R.id.coupon_download).performClick()
        // Without the permission, the download tap only asks for WRITE_EXTERNAL_STORAGE.
        assertTrue(shadowOf(detail).lastRequestedPermission.requestedPermissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        // allowed, the coupon's picture is fetched from the URL the app got and saved to the pictures
        shadowOf(detail.application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val saved = ByteArrayOutputStream()
        // The output stream is registered under id 1 of the external images URI. The bytes the app
        // writes for its saved picture land in it and can be compared with the server's
        // coupon2.png.
        shadowOf(detail.contentResolver).registerOutputStream(Uri.parse("${MediaStore.Images.Media.EXTERNAL_CONTENT_URI}/1"), saved)
        detail.findViewById<View>(R.id.coupon_download).performClick()
        assertTrue(idleUntil { detail.dialog("general_dialog")?.text(R.id.dialog_content) == detail.getString(R.string.coupon_image_saved) })
        assertArrayEquals(server.files["coupon2.png"], saved.toByteArray())
    }

    @Test
    fun convertsTheAmountIntoEachCurrencyAndChangesBase() {
        val fx = next(home(R.id.home_fx_rate_tv), FxRateListingActivity::class.java)
        val list = fx.list(R.id.fx_rate_listing_recycler_view)
        assertTrue(idleUntil { list.itemCount == 12 })
        // converted takes both rates relative to HKD, which cancels out, so the result is amount ×
        // rate(to) ÷ rate(from) with two decimals. With HKD at 8, to at 20 and from at 4, 100 ×
        // 2.5 ÷ 0.5 prints 500.00.
        val rates = server.data.getAsJsonObject("rates")
        fun converted(amount: Float, to: String, from: String) =
            String.format("%.2f", amount * (rates[to].asFloat / rates["HKD"].asFloat) / (rates[from].asFloat / rates["HKD"].asFloat))
        // The base currency starts as the stored active one, so the first cell's expected value is
        // converted from it.
        val active = WeltarioPreferenceManager.activeCurrencyCode
        fx.findViewById<EditText>(R.id.rate_et).setText("100")
        // getCell reads the item behind cell 0, so its currency id can be passed to converted.
        val first = list.getCell(0).item as DataFxRate
        assertTrue(idleUntil { list.cell(0).text(R.id.rate) == converted(100f, first.id, active) })

        fx.findViewById<View>(R.id.rate_name_tv).performClick()
        val picker = next(fx, FxRateCurrencyListingActivity::class.java)
        val jpy = server.list("fx_rates").indexOfFirst { it.asJsonObject["id"].asString == "JPY" }
        picker.list(R.id.fx_rate_currency_listing_recycler_view).cell(jpy).performClick()
        // The picker's result is delivered to the listing by hand through its shadow, using the
        // request intent the listing started with.
        shadowOf(fx).receiveResult(shadowOf(fx).nextStartedActivityForResult.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        assertEquals("Japanese Yen", fx.text(R.id.rate_name_tv))
        val hkd = list.getAllCells().indexOfFirst { (it.item as DataFxRate).id == "HKD" }
        assertTrue(idleUntil { list.cell(hkd).text(R.id.rate) == converted(100f, "HKD", "JPY") })
        // The text 1O0 contains a letter O and is not a number, so the rate stays at the value
        // computed for 100.
        fx.findViewById<EditText>(R.id.rate_et).setText("1O0")
        assertEquals(converted(100f, "HKD", "JPY"), list.cell(hkd).text(R.id.rate))
    }

    @Test
    fun weatherListThenACitysForecast() {
        val weathers = next(home(R.id.home_weather_tv), WeatherListingActivity::class.java)
        val list = weathers.list(R.id.weather_listing_recycler_view)
        // Four cities are listed. The third opens its detail, where the views daily2 and daily5
        // carry temp_max and temp_min texts.
        assertTrue(idleUntil { list.itemCount == 4 })
        assertEquals("Tokyo", list.cell(0).text(R.id.city_name))
        assertEquals("22°/12°", list.cell(0).text(R.id.temperature))
        list.cell(2).performClick()
        val detail = next(weathers, WeatherDetailActivity::class.java)
        assertTrue(idleUntil { detail.text(R.id.city_name) == "Hong Kong" })
        assertEquals("26°", detail.text(R.id.temperature))
        assertEquals("29°", detail.findViewById<View>(R.id.daily2).text(R.id.temp_max))
        assertEquals("25°", detail.findViewById<View>(R.id.daily5).text(R.id.temp_min))
    }

    @Test
    fun fromAHomeCityListsThatCitysWeather() {
        // The listing is built directly with a city id extra of 3 instead of from the home
        // shortcut, and it then lists only that city.
        val intent = Intent(startApp(), WeatherListingActivity::class.java).putExtra(Constants.CITY_ID_TAG, "3")
        val list = Robolectric.buildActivity(WeatherListingActivity::class.java, intent).setup().get()
            .list(R.id.weather_listing_recycler_view)
        assertTrue(idleUntil { list.itemCount == 1 && list.cell(0).text(R.id.city_name) == "Hong Kong" })
    }

    @Test
    fun findACityThenItsWeather() {
        val weathers = next(home(R.id.home_weather_tv), WeatherListingActivity::class.java)
        // The header search view must be shown on both the listing and the detail, and on each a
        // tap starts WeatherSearchActivity.
        assertTrue(weathers.findViewById<View>(R.id.header_search_tv).isShown)
        weathers.findViewById<View>(R.id.header_search_tv).performClick()
        val search = next(weathers, WeatherSearchActivity::class.java)
        // The query osa matches exactly one city, and tapping it opens that city's detail.
        search.findViewById<EditText>(R.id.header_search_et).setText("osa")
        search.findViewById<View>(R.id.header_search_btn).performClick()
        val list = search.list(R.id.weather_search_recycler_view)
        assertTrue(idleUntil { list.itemCount == 1 })
        list.cell(0).performClick()
        val detail = next(search, WeatherDetailActivity::class.java)
        assertTrue(idleUntil { detail.text(R.id.city_name) == "Osaka" })
        assertTrue(detail.findViewById<View>(R.id.header_search_tv).isShown)
        detail.findViewById<View>(R.id.header_search_tv).performClick()
        started(detail, WeatherSearchActivity::class.java)
    }
}
