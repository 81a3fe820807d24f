/*
 * Drives the main screen's home tab under Robolectric and checks its summary sections, tag
 * filters, city switch, navigation targets, pop-ups and coupon and group actions against data held
 * by the server object from AppTest. Most tests begin with home(), which starts the app, waits
 * until every card section has a named first cell, and then clears the launches recorded during
 * start-up. After that, startedFrom reads only the activity started by the next click. The row and
 * pick helpers wait for a recycler's view holders to exist before touching them. Some tests edit
 * server lists directly, such as itineraries or group members, to set up state before the app
 * reloads.
 */
package com.weltario.weltario

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.weltario.weltario.coupon.activities.CouponListingActivity
import com.weltario.weltario.fxRate.activities.FxRateListingActivity
import com.weltario.weltario.group.activities.GroupApplicationActivity
import com.weltario.weltario.group.activities.GroupDetailActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ItinListingActivity
import com.weltario.weltario.itin.fragment.ItinListingFragment
import com.weltario.weltario.main.activities.CityViewActivity
import com.weltario.weltario.main.activities.QRCodeActivity
import com.weltario.weltario.main.fragments.HomeFragment
import com.weltario.weltario.plan.activities.PlanListingActivity
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.shop.HotelService.HotelServiceActivity
import com.weltario.weltario.shop.ShopFragment
import com.weltario.weltario.user.activities.UserListingActivity
import com.weltario.weltario.weather.activities.WeatherDetailActivity
import com.weltario.weltario.weather.activities.WeatherListingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

/** The home tab's sections, city switch, chips, shortcuts, pop-ups, coupons and groups. */
class HomeJobsTest : AppTest() {

    /**
     * Looks a view up anywhere in the activity's hierarchy and returns the lookup unchanged, so a
     * wrong id surfaces as a null at the first use.
     */
    private fun Activity.cell(id: Int) = findViewById<View>(id)

    /**
     * Reads a child TextView's text as a String. A missing child throws here, which makes a wrong
     * id fail at once rather than compare against empty text.
     */
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * View holders exist only after layout passes have bound them, so this waits for position i
     * first. The check throws IllegalStateException and fails the test if the holder never
     * appears.
     */
    private fun RecyclerView.row(i: Int): View {
        check(idleUntil { findViewHolderForAdapterPosition(i) != null })
        return findViewHolderForAdapterPosition(i)!!.itemView
    }

    /**
     * Clicks the row of a picker list whose city_level_cell_text equals name exactly. Only rows
     * that currently have view holders are searched.
     */
    private fun RecyclerView.pick(name: String) {
        // Rebuilt on each call so every poll sees the holders created by the latest layout.
        // Positions without a holder are dropped by mapNotNull.
        val rows = { (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView } }
        // the bottom sheet isn't laid out under Robolectric: give its list a screen's height
        check(idleUntil {
            measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 320, 2000)
            rows().any { it.text(R.id.city_level_cell_text) == name }
        })
        // Repeats the lookup after the wait. first throws NoSuchElementException if the row
        // vanished between the poll and this line.
        rows().first { it.text(R.id.city_level_cell_text) == name }.performClick()
    }

    /** The home tab once its sections have loaded. */
    private fun home(): MainActivity = startApp().also { main ->
        check(idleUntil {
            // The four card sections and the first itinerary cell are waited on together because
            // each fills separately. An empty name means that section's data has not arrived yet.
            listOf(R.id.plan_cell_1, R.id.fx_rate_cell_1, R.id.coupon_list_cell_1, R.id.group_list_cell_1)
                .all { main.cell(it).text(R.id.name).isNotEmpty() } && main.cell(R.id.itinerary_cell1).text(R.id.name).isNotEmpty()
        })
        // Forgets the launches made during start-up, so the next startedFrom returns only what a
        // later click opened.
        shadowOf(main).clearNextStartedActivities()
    }

    /**
     * Pops the next recorded started activity and returns its class name, or null when nothing was
     * started. Each call consumes one launch, so repeated clicks can each be checked in turn.
     */
    private fun startedFrom(main: Activity) = shadowOf(main).nextStartedActivity?.component?.className

    /**
     * Finds a dialog fragment by tag and returns its window's content view. The result is null
     * while the fragment or its dialog does not exist yet, and the casts throw if the host is not
     * MainActivity or the fragment is not a DialogFragment.
     */
    private fun Activity.dialog(tag: String): View? =
        (this as MainActivity).supportFragmentManager.findFragmentByTag(tag)?.let { (it as DialogFragment).dialog?.findViewById(android.R.id.content) }

    @Test
    fun dashboardShowsEverySection() {
        val main = home()
        // The expected text is built from the same format string the screen uses with the argument
        // 2, so the check does not depend on the wording.
        assertEquals(main.getString(R.string.no_of_person_travelling, 2), main.cell(R.id.home_section_itinerary_travelling).let { (it as TextView).text.toString() })
        // Each card section shows three entries, and the lists must match in both order and
        // content.
        assertEquals(listOf("Alice in Tokyo", "Osaka food trip", "Tokyo classics"),
            listOf(R.id.itinerary_cell1, R.id.itinerary_cell2, R.id.itinerary_cell3).map { main.cell(it).text(R.id.name) })
        assertEquals(listOf("Two days in Tokyo", "Tokyo shopping day", "Osaka in a day"),
            listOf(R.id.plan_cell_1, R.id.plan_cell_2, R.id.plan_cell_3).map { main.cell(it).text(R.id.name) })
        assertEquals(listOf("Tokyo in spring", "Osaka street food", "Tokyo shopping weekend"),
            listOf(R.id.group_list_cell_1, R.id.group_list_cell_2, R.id.group_list_cell_3).map { main.cell(it).text(R.id.name) })
        // The test expects the second group card's action to carry the full-status label rather
        // than an offer to apply.
        assertEquals(main.getString(R.string.group_status_full), main.cell(R.id.group_list_cell_2).text(R.id.action))
        assertEquals(listOf("Tokyo Ramen 10% off", "Free museum map", "Harbour cruise for two"),
            listOf(R.id.coupon_list_cell_1, R.id.coupon_list_cell_2, R.id.coupon_list_cell_3).map { main.cell(it).text(R.id.name) })
        // For the rate rows only visibility is checked: all three rows must be VISIBLE.
        assertEquals(3, listOf(R.id.fx_rate_cell_1, R.id.fx_rate_cell_2, R.id.fx_rate_cell_3).count { main.cell(it).visibility == View.VISIBLE })
        // These are the expected adapter sizes per list. Each is polled because the lists fill
        // asynchronously after the sections load.
        mapOf(R.id.weather_recycler_view to 4, R.id.city_recycler_view to 4, R.id.user_top_subcategory_recycler_view to 2,
            R.id.home_fragment_recycler_view to 3).forEach { (id, n) ->
            assertTrue(idleUntil { main.findViewById<RecyclerView>(id).adapter!!.itemCount == n })
        }
        // row waits for the holder at position 0, so the first subcategory name is read only after
        // it is bound.
        assertEquals("Bob", main.findViewById<RecyclerView>(R.id.user_top_subcategory_recycler_view).row(0).text(R.id.name))
    }

    @Test
    fun sectionTabsFilterTheirLists() {
        val main = home()
        val tags = main.findViewById<RecyclerView>(R.id.tag_for_itinerary_recycler_view)
        tags.row(2).performClick() // Food
        // Filtering by the tag at position 2 leaves one matching itinerary, so the first cell
        // changes its name.
        assertTrue(idleUntil { main.cell(R.id.itinerary_cell1).text(R.id.name) == "Osaka food trip" })
        // Unused cells turn INVISIBLE, which keeps their space in the layout, and the more link
        // hides with them.
        assertEquals(View.INVISIBLE, main.cell(R.id.itinerary_cell2).visibility)
        assertEquals(View.INVISIBLE, main.cell(R.id.itinerary_more).visibility)
        tags.row(0).performClick() // All
        // Polls for the third cell to be visible again with its name, which shows that the
        // unfiltered list is back.
        assertTrue(idleUntil { main.cell(R.id.itinerary_cell3).let { it.visibility == View.VISIBLE && it.text(R.id.name) == "Tokyo classics" } })
        // Picking the second top category reloads the subcategory list below it, which then holds
        // a single entry.
        main.findViewById<RecyclerView>(R.id.user_top_category_recycler_view).row(1).performClick()
        val subcategories = main.findViewById<RecyclerView>(R.id.user_top_subcategory_recycler_view)
        // The ?. chain yields null while the holder is not bound yet, so the poll keeps retrying
        // instead of throwing.
        assertTrue(idleUntil {
            subcategories.adapter!!.itemCount == 1 && subcategories.findViewHolderForAdapterPosition(0)?.itemView
                ?.findViewById<TextView>(R.id.user_top_subcategory_name)?.text?.toString() == "Most pinned"
        })
    }

    @Test
    fun switchingTheCityReloadsTheSections() {
        val main = home()
        // The more link on the popular-city strip opens the city picker dialog under
        // CitySelectDialogTag.
        main.cell(R.id.city_popular_more).performClick()
        // Fragment transactions commit asynchronously, so the dialog is awaited before its list is
        // read.
        check(idleUntil { main.dialog("CitySelectDialogTag") != null })
        val cities = main.dialog("CitySelectDialogTag")!!.findViewById<RecyclerView>(R.id.recycler_view)
        // The picker is walked level by level: the country row is clicked before the city row in
        // the same list.
        cities.pick("Japan")
        cities.pick("Osaka")
        main.dialog("CitySelectDialogTag")!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { main.cell(R.id.itinerary_cell1).text(R.id.name) == "Osaka food trip" })
        // After the switch only one itinerary matches. Its spare itinerary cells become INVISIBLE,
        // while the spare plan and group cells below become GONE.
        assertEquals(View.INVISIBLE, main.cell(R.id.itinerary_cell2).visibility)
        assertTrue(idleUntil { main.cell(R.id.plan_cell_1).text(R.id.name) == "Osaka in a day" })
        assertEquals(View.GONE, main.cell(R.id.plan_cell_2).visibility)
        assertTrue(idleUntil { main.cell(R.id.group_list_cell_1).text(R.id.name) == "Osaka street food" })
        assertEquals(View.GONE, main.cell(R.id.group_list_cell_2).visibility)
        assertTrue(idleUntil { main.cell(R.id.coupon_list_cell_2).text(R.id.name) == "Osaka street food set" })
        // The first rate row now begins with the Japanese currency code.
        assertTrue(idleUntil { main.cell(R.id.fx_rate_cell_1).text(R.id.currency).startsWith("JPY") })
        // The weather list holds one entry here, against four on the default dashboard.
        assertEquals(1, main.findViewById<RecyclerView>(R.id.weather_recycler_view).adapter!!.itemCount)
        // the picked city joins the popular strip after its first entry
        assertEquals("Osaka", main.findViewById<RecyclerView>(R.id.city_popular_recycler_view).row(1).text(R.id.city_popular_tab_text))
    }

    @Test
    fun popularSearchChipsOpenTheirPages() {
        val main = home()
        val chips = main.findViewById<RecyclerView>(R.id.popular_search_recycler_view)
        // Clicks each chip in adapter order and records the launch it caused. Because startedFrom
        // consumes each launch, the list holds exactly one entry per chip, or null where a chip
        // started nothing.
        val opened = (0 until chips.adapter!!.itemCount).map { chips.row(it).performClick(); startedFrom(main) }
        // This is the expected target for each chip position; the two lists must match in both
        // order and length.
        assertEquals(listOf(CityViewActivity::class.java, ItinListingActivity::class.java, PlanListingActivity::class.java,
            WeatherDetailActivity::class.java, FxRateListingActivity::class.java).map { it.name }, opened)
    }

    @Test
    fun shortcutsAndMoreButtonsOpenEachPage() {
        val main = home()
        // Pairs each shortcut or more link with the activity it must start. Three of these views
        // lead to CityViewActivity.
        val pages = listOf(R.id.home_post_tv to CityViewActivity::class.java, R.id.home_plan_tv to PlanListingActivity::class.java,
            R.id.home_user_tv to UserListingActivity::class.java, R.id.home_weather_tv to WeatherListingActivity::class.java,
            R.id.home_fx_rate_tv to FxRateListingActivity::class.java, R.id.home_hotel_tv to GroupListingActivity::class.java,
            R.id.home_ticket_tv to CouponListingActivity::class.java, R.id.home_smart_hotel_tv to QRCodeActivity::class.java,
            R.id.itinerary_create_now to EditItinActivity::class.java, R.id.home_section_post_more to CityViewActivity::class.java,
            R.id.popular_location_show_more to CityViewActivity::class.java)
        // Each launch is consumed right after its click, so a view that starts nothing yields null
        // and fails against the expected name.
        pages.forEach { (id, page) -> main.cell(id).performClick(); assertEquals(page.name, startedFrom(main)) }
        // the header's search text opens the city view's search
        assertTrue(main.cell(R.id.header_search_tv).isShown)
        main.cell(R.id.header_search_tv).performClick()
        assertEquals(CityViewActivity::class.java.name, startedFrom(main))
        // The shop and itinerary shortcuts switch tabs inside MainActivity instead of starting
        // activities, so they are checked by fragment tag.
        main.cell(R.id.home_shop_tv).performClick()
        // Tab fragments are tagged with the string form of their page index constant.
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentByTag(MainActivity.SHOP_OR_HOTEL_SERVICE_PAGE.toString()) is ShopFragment })
        // Back leaves the shop tab before the itinerary shortcut is clicked.
        main.onBackPressed()
        main.cell(R.id.home_itinerary_tv).performClick()
        assertTrue(idleUntil { main.supportFragmentManager.findFragmentByTag(MainActivity.ITINERARY_PAGE.toString()) is ItinListingFragment })
    }

    @Test
    fun visitorWithTwoItinerariesIsAskedToSignIn() {
        val main = home()
        // Id of the current user, who has not signed in in this test. The !! makes the test fail
        // if there is none.
        val visitor = SelfUserRepository.getUserID()!!
        // Adds two deep copies of the first itinerary owned by this user. Because they are deep
        // copies, setting userid leaves the original entry unchanged.
        repeat(2) { server.list("itineraries").add(server.list("itineraries")[0].deepCopy().asJsonObject.apply { addProperty("userid", visitor) }) }
        // Refreshes the user's stats from the server. The poll then waits until the itinerary
        // count reaches two or more.
        SelfUserRepository.updateFromServer()
        check(idleUntil { (SelfUserRepository.getSelfUser().blockingFirst().user?.stats?.itineraries ?: 0) >= 2 })
        // At this count, the create button opens the sign-in suggestion instead of the editor.
        main.cell(R.id.itinerary_create_now).performClick()
        assertTrue(idleUntil { main.dialog("suggest_login_dialog") != null })
        assertEquals(main.getString(R.string.itin_visitor_max_number_reach), main.dialog("suggest_login_dialog")!!.text(R.id.dialog_title))
        // No activity was started, because the dialog takes the editor's place.
        assertNull(startedFrom(main))
    }

    @Test
    fun smartHotelOpensTheHotelServiceWhenCheckedIn() {
        // Gives user 1 an active check-in before signing in, so the home fragment sees it when it
        // loads.
        server.user(1)!!.add("hotel_service_check_in", server.obj("id" to "x", "room_number" to "306", "hotel_service_id" to 1))
        signIn("alice@example.com", "alice-pass")
        val main = home()
        // The click must wait for isCheckIn. Without it, this shortcut opens QRCodeActivity, as
        // shortcutsAndMoreButtonsOpenEachPage expects.
        check(idleUntil { (main.supportFragmentManager.findFragmentByTag(MainActivity.HOME_PAGE.toString()) as HomeFragment).isCheckIn })
        main.cell(R.id.home_smart_hotel_tv).performClick()
        assertEquals(HotelServiceActivity::class.java.name, startedFrom(main))
    }

    @Test
    fun infoPopUpsExplainTheSections() {
        val main = home()
        // Pairs each section's info icon with the string its pop-up title must show.
        listOf(R.id.home_section_popular_location_pin_create_itinerary_info to R.string.pin_to_create_itinerary,
            R.id.home_section_group_info to R.string.group_function_info,
            R.id.home_section_coupon_info to R.string.coupon_obtain_info_title).forEach { (info, title) ->
            main.cell(info).performClick()
            // The ?. calls let the poll keep waiting until general_dialog exists with the expected
            // title.
            assertTrue(idleUntil { main.dialog("general_dialog")?.text(R.id.dialog_title) == main.getString(title) })
            (main.supportFragmentManager.findFragmentByTag("general_dialog") as DialogFragment).dismiss()
            // Dismissal is asynchronous, so queued work runs before the next icon is clicked.
            // Every pop-up uses the same tag, so a lingering dialog would be found in place of the
            // next one.
            idleUntil(5) { false }
        }
    }

    /**
     * The action button inside a coupon card.
     */
    private fun coupon(main: Activity, cell: Int) = main.cell(cell).findViewById<View>(R.id.button)

    /**
     * True when any redemption row pairs this user id with this coupon id. asInt throws if a row
     * lacks either field.
     */
    private fun redeemed(user: Int, coupon: Int) =
        server.list("redemptions").any { it.asJsonObject["userid"].asInt == user && it.asJsonObject["coupon_id"].asInt == coupon }

    @Test
    fun redeemCouponAfterConfirming() {
        signIn("alice@example.com", "alice-pass")
        val main = home()
        // Coupon 1 asks for confirmation before it is redeemed.
        coupon(main, R.id.coupon_list_cell_1).performClick()
        check(idleUntil { main.dialog("general_confirm_cancel_dialog") != null })
        main.dialog("general_confirm_cancel_dialog")!!.findViewById<View>(R.id.confirm).performClick()
        // The button text changes to the redeemed label once the redemption goes through.
        assertTrue(idleUntil { main.cell(R.id.coupon_list_cell_1).text(R.id.button) == main.getString(R.string.coupon_redeemed) })
        assertTrue(redeemed(1, 1))
        // User 1's balance falls from 120 to 70, so coupon 1 costs 50 points.
        assertEquals(70, server.user(1)!!["point"].asInt)
    }

    @Test
    fun couponRedeemChecksPoints() {
        signIn("alice@example.com", "alice-pass")
        val main = home()
        coupon(main, R.id.coupon_list_cell_3).performClick() // 500 points, Alice has 120
        // A short balance brings up an info dialog with the not-enough message, not a
        // confirmation.
        assertTrue(idleUntil { main.dialog("general_dialog")?.text(R.id.dialog_content) == main.getString(R.string.point_not_enough) })
        // No redemption row exists for coupon 3.
        assertFalse(redeemed(1, 3))
        // Signing in as user 2 and calling home() again starts a fresh MainActivity for that user.
        signIn("bob@example.com", "bob-pass")
        val bob = home()
        coupon(bob, R.id.coupon_list_cell_2).performClick() // free: redeemed without a question
        // The free coupon is redeemed directly, so the server row appears without any dialog.
        assertTrue(idleUntil { redeemed(2, 2) })
        assertNull(bob.dialog("general_confirm_cancel_dialog"))
    }

    @Test
    fun groupCardAppliesOrOpensAndReloadsOnReturn() {
        val main = home()
        // Tapping the available area of group card 1 starts the application screen for a result.
        main.cell(R.id.group_list_cell_1).findViewById<View>(R.id.available_layout).performClick()
        val apply = shadowOf(main).nextStartedActivityForResult
        assertEquals(GroupApplicationActivity::class.java.name, apply.intent.component!!.className)
        // The group id travels as an int extra; 0 is the fallback when the extra is missing.
        assertEquals(1, apply.intent.getIntExtra(Constants.GROUP_ID_TAG, 0))
        // A tap elsewhere on card 3 opens the group's detail screen instead.
        main.cell(R.id.group_list_cell_3).performClick()
        val open = shadowOf(main).nextStartedActivityForResult
        assertEquals(GroupDetailActivity::class.java.name, open.intent.component!!.className)
        assertEquals(3, open.intent.getIntExtra(Constants.GROUP_ID_TAG, 0))
        // the application went in: back on home, the card reloads as applied
        server.list("group_members").add(server.obj("id" to "99", "group_id" to 1, "user_id" to SelfUserRepository.getUserID(),
            "name" to "Visitor", "language" to "English", "status" to 0, "gender" to 1, "age" to 20, "contact1" to "v@example.com",
            "is_group_owner" to false))
        // Delivering RESULT_OK for the application intent makes home reload the group cards. They
        // then find the new member row and show the applied status.
        shadowOf(main).receiveResult(apply.intent, Activity.RESULT_OK, null)
        assertTrue(idleUntil { main.cell(R.id.group_list_cell_1).text(R.id.action) == main.getString(R.string.group_status_applied) })
    }
}
