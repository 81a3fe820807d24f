/*
 * Walks the hotel flow under Robolectric on a large-screen configuration. It goes from the hotel
 * start screen through search, listing, detail and rooms, payment, confirmation and checkout, then
 * to bookings and reviews, checking both what the screens show and the rows the server holds. The
 * helpers chain into one another: listing() reaches the results, bookFirstRoom() builds on it to
 * reach a room's payment intent, and paymentScreen() signs in and starts that intent. Launches are
 * followed with next and started from AppTest. Server JSON is read through the int and str
 * helpers, which turn a missing or JSON-null field into null.
 */
package com.weltario.weltario

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.hotel.activities.HotelBookingListingActivity
import com.weltario.weltario.hotel.activities.HotelConfirmActivity
import com.weltario.weltario.hotel.activities.HotelDetailActivity
import com.weltario.weltario.hotel.activities.HotelFilterFragment
import com.weltario.weltario.shop.HotelSearchFragment
import com.weltario.weltario.shop.SearchActivity
import com.weltario.weltario.hotel.activities.HotelReviewCreateActivity
import com.weltario.weltario.hotel.cells.HotelTransactionCell
import com.weltario.weltario.transcation.PayPalActivity
import com.weltario.weltario.hotel.activities.HotelTransactionViewActivity
import com.weltario.weltario.shop.CartActivity
import com.weltario.weltario.shop.TransactionViewActivity
import com.weltario.standin.markPaid
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import org.robolectric.shadows.ShadowToast
import com.weltario.weltario.hotel.activities.HotelListingActivity
import com.weltario.weltario.hotel.activities.HotelMainActivity
import com.weltario.weltario.hotel.activities.HotelPaymentActivity
import com.weltario.weltario.hotel.activities.HotelReviewActivity
import com.weltario.weltario.hotel.cells.HotelListingCell
import com.weltario.weltario.hotel.cells.HotelReviewCell
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.shop.Cells.CityCell
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.net.URL

/** Hotel search, list, detail and rooms, booking, bookings, reviews. */
@Config(qualifiers = "w1200dp-h6000dp")
class HotelJobsTest : AppTest() {

    /**
     * Starts the hotel start screen and takes it through setup(), which creates, starts, resumes
     * and shows it.
     */
    private fun hotelMain() = Robolectric.buildActivity(HotelMainActivity::class.java, Intent()).setup().get()

    /** The hotel search up to the list: a featured city picked on the hotel start screen, then [before], then search. */
    private fun listing(before: (HotelMainActivity) -> Unit = {}): HotelListingActivity {
        val main = hotelMain()
        val cities = main.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // Waits for three featured city cells; cells of other kinds in the same list are not
        // counted.
        check(idleUntil { cities.allCells.count { it is CityCell } == 3 })
        // Scrolls to the top so the first city can get a view holder.
        cities.scrollToPosition(0)
        // If the check fails, the lazy message reports the cell count, list height and child count
        // to show why no row was bound.
        check(idleUntil { cities.findViewHolderForAdapterPosition(0) != null }) { "no city row: ${cities.allCells.size} cells, height ${cities.height}, ${cities.childCount} children" }
        // Picking the first featured city sets the destination. Without one, search starts
        // nothing, as searchShowsBannersAndFeaturedCitiesAndNeedsADestination checks.
        cities.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // before runs after the destination is set but before search, for example to choose a sort
        // order in the filter dialog.
        before(main)
        main.findViewById<View>(R.id.search_btton).performClick()
        return next(main, HotelListingActivity::class.java)
    }

    /**
     * Reads a field as Int, giving null for a missing key or a JSON null. asInt still throws on a
     * value that is not numeric.
     */
    private fun JsonObject.int(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asInt
    private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString

    /**
     * English location names of the hotel cells in list order; other cell kinds are filtered out.
     */
    private fun SimpleRecyclerView.names() = allCells.filterIsInstance<HotelListingCell>().map { it.item.location.name.en }

    @Test
    fun searchShowsBannersAndFeaturedCitiesAndNeedsADestination() {
        val main = hotelMain()
        // The banner pager holds two pages once its adapter is set.
        assertTrue(idleUntil { main.findViewById<ViewPager>(R.id.view_pager).adapter?.count == 2 })
        val cities = main.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // The featured cities are checked in the order they are shown.
        assertTrue(idleUntil { cities.allCells.filterIsInstance<CityCell>().map { it.item.name.en } == listOf("Tokyo", "Osaka", "Hong Kong") })
        // no destination yet: search starts nothing
        main.findViewById<View>(R.id.search_btton).performClick()
        // A condition that never holds keeps the loop running until it gives up, so pending work
        // runs before the check that nothing was launched.
        idleUntil(5) { false }
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** The first row of [list], once it holds a cell. */
    private fun row(list: SimpleRecyclerView): View {
        // Waits for a cell, then forces a layout, because getChildAt returns only laid-out child
        // views.
        check(idleUntil { list.allCells.isNotEmpty() })
        layOut(list)
        return list.getChildAt(0)
    }

    @Test
    fun pointOfInterestListsTheHotelsNearIt() {
        // The controller is kept so that the same start-screen instance can be handed a new intent
        // later.
        val controller = Robolectric.buildActivity(HotelMainActivity::class.java, Intent()).setup()
        controller.get().findViewById<View>(R.id.searchView).performClick()
        val search = next(controller.get(), SearchActivity::class.java)
        // Typing the query fills the hotel search fragment's results.
        search.findViewById<EditText>(R.id.search_edit_text).setText("sensoji")
        val results = search.supportFragmentManager.fragments.filterIsInstance<HotelSearchFragment>().first().requireView()
        row(results.findViewById(R.id.recycler_view)).performClick()
        // Hands the intent started from the search screen back to the existing start screen
        // through newIntent, so it takes the chosen place as its destination.
        controller.newIntent(started(search, HotelMainActivity::class.java))
        // The picked point of interest appears as the destination text.
        assertEquals("Sensoji Temple", controller.get().findViewById<TextView>(R.id.textView271).text.toString())
        controller.get().findViewById<View>(R.id.search_btton).performClick()
        val list = next(controller.get(), HotelListingActivity::class.java).findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // Only the hotel near that point is listed.
        assertTrue(idleUntil { list.names() == listOf("Asakusa Inn") })
    }

    @Test
    fun listShowsTheCitysHotelsInTheChosenOrder() {
        val list = listing { main ->
            main.findViewById<View>(R.id.filter).performClick()
            var dialog: Dialog? = null
            // The assignment inside the poll keeps the filter fragment's dialog once it exists,
            // for use after the wait.
            check(idleUntil { dialog = main.supportFragmentManager.fragments.filterIsInstance<HotelFilterFragment>().firstOrNull()?.dialog; dialog != null })
            row(dialog!!.findViewById(R.id.recycler_view)).findViewById<View>(R.id.constraintLayout19).performClick() // by price
            // Confirming applies the chosen order and closes the filter.
            dialog!!.findViewById<View>(R.id.confirm).performClick()
        }.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // Both hotels are awaited before their order is compared.
        assertTrue(idleUntil { list.names().size == 2 })
        // Sorting reverses the default order, in which Shinjuku Grand comes first, as
        // bookFirstRoom relies on.
        assertEquals(listOf("Asakusa Inn", "Shinjuku Grand"), list.names())
    }

    /** The first room of the first hotel in the list, booked without points; the payment screen's intent. */
    private fun bookFirstRoom(): Intent {
        val listingScreen = listing()
        val list = listingScreen.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // Waits until the first row is bound and has a click listener; a click made earlier would
        // do nothing.
        check(idleUntil { list.findViewHolderForAdapterPosition(0)?.itemView?.hasOnClickListeners() == true })
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val detail = next(listingScreen, HotelDetailActivity::class.java)
        assertTrue(idleUntil { detail.findViewById<TextView>(R.id.name).text == "Shinjuku Grand" })
        val rooms = detail.findViewById<LinearLayout>(R.id.hotel_detail_activity_room_container)
        // Waits for both rooms and for the first room's book button to be enabled and wired.
        assertTrue(idleUntil { rooms.childCount == 2 && rooms.getChildAt(0).findViewById<View>(R.id.hotel_room_layout_second_book).run { isEnabled && hasOnClickListeners() } })
        rooms.getChildAt(0).findViewById<View>(R.id.hotel_room_layout_second_book).performClick()
        // started gives back the recorded intent; the payment activity itself is not running yet.
        return started(detail, HotelPaymentActivity::class.java)
    }

    @Test
    fun detailShowsRoomsAndBookOpensPayment() {
        val pay = bookFirstRoom()
        // The hotel travels as a Serializable extra, the room as a string id.
        assertEquals("h1", (pay.getSerializableExtra(HotelPaymentActivity.HOTEL_TAG) as Hotel).id)
        assertEquals("h1-1", pay.getStringExtra(HotelPaymentActivity.ROOM_ID_TAG))
    }

    /**
     * Signs in first, then walks the booking flow and builds the payment activity from the
     * recorded intent.
     */
    private fun paymentScreen(): HotelPaymentActivity {
        signIn("alice@example.com", "alice-pass")
        return Robolectric.buildActivity(HotelPaymentActivity::class.java, bookFirstRoom()).setup().get()
    }

    /**
     * Fills the contact email, the dialling code and the phone number, then the surname and given
     * name in every guest block. The code field is a TextView, so its text is set directly.
     */
    private fun HotelPaymentActivity.fill(email: String) {
        findViewById<EditText>(R.id.editText5).setText(email)
        findViewById<TextView>(R.id.editText4).text = "+81"
        findViewById<EditText>(R.id.editText3).setText("12345678")
        // There is one name block per guest, and every block gets the same names.
        val names = findViewById<ViewGroup>(R.id.hotel_name_view)
        (0 until names.childCount).forEach { i ->
            names.getChildAt(i).findViewById<EditText>(R.id.editText).setText("Smith")
            names.getChildAt(i).findViewById<EditText>(R.id.editText2).setText("Alice")
        }
    }

    @Test
    fun bookAndPayThenTheBookingIsConfirmed() {
        // Alice holds exactly the 100 points the room needs (100 a night, one night): enough to pay with
        server.user(1)!!.addProperty("point", 100)
        val payment = paymentScreen()
        // The point balance is shown formatted into the point text string with "100".
        assertTrue(idleUntil { payment.findViewById<TextView>(R.id.textView114).text == payment.getString(R.string.hotel_booking_point_text, "100") })
        // With the balance covering the price, the points option is clickable and its icon is
        // visible.
        assertTrue(payment.findViewById<View>(R.id.textView112).isClickable && payment.findViewById<View>(R.id.imageView96).visibility == View.VISIBLE)
        payment.fill("alice@example.com")
        // Next creates a pending booking on the server and opens the confirmation screen.
        payment.findViewById<View>(R.id.hotel_payment_next).performClick()
        val confirm = next(payment, HotelConfirmActivity::class.java)
        assertTrue(idleUntil { confirm.findViewById<TextView>(R.id.textView143).text == "Shinjuku Grand" })
        // The newest booking row is the one just created.
        val booking = server.list("hotel_bookings").last().asJsonObject
        assertEquals("h1-1", booking.str("room_id"))
        assertEquals("pending", booking.str("state"))
        // Moves on from the confirmation to payment.
        confirm.findViewById<View>(R.id.textView139).performClick()
        // VISA, the default, goes on to PayPal's page, a billing service whose stand-in answers unpaid
        val pay = next(confirm, PayPalActivity::class.java)
        val web = pay.findViewById<WebView>(R.id.activity_pay_pal_web_view)
        // Waits for the web view to load the checkout page before the redirect is simulated.
        assertTrue(idleUntil { shadowOf(web).lastLoadedUrl != null })
        // a PayPal that answers paid, played by this test: it confirms the payment to the server, then returns to the success URL
        server.markPaid(booking.int("id")!!)
        // Hands the return URI to the web view's client as a main-frame redirect, the same call a
        // real page redirect would trigger.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, object : WebResourceRequest {
            // The URI is taken from the booking row, so it is the return address the app itself
            // registered for this booking.
            override fun getUrl() = Uri.parse(booking.str("checkout_return_uri"))
            override fun isForMainFrame() = true
            override fun isRedirect() = true
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        })
        // The return passes through the cart screen and the order screen before the hotel order
        // view opens.
        val order = next(next(pay, CartActivity::class.java), TransactionViewActivity::class.java)
        val view = next(order, HotelTransactionViewActivity::class.java)
        // booking is the row object itself, so it now shows the paid state set on it.
        assertEquals("paid", booking.str("state"))
        assertTrue(view.findViewById<TextView>(R.id.activity_hotel_transcation_view_booking_head).text.endsWith("(Confirmed)"))
    }

    @Test
    fun contactAndNamesAreChecked() {
        val payment = paymentScreen()
        // Row count before the attempt, used to prove that invalid input creates no booking.
        val before = server.list("hotel_bookings").size()
        payment.fill("not-an-email")
        payment.findViewById<View>(R.id.hotel_payment_next).performClick()
        // The contact check rejects the malformed email with a toast.
        assertEquals(payment.getString(R.string.please_check_contact_field), ShadowToast.getTextOfLatestToast())
        payment.fill("alice@example.com")
        val names = payment.findViewById<ViewGroup>(R.id.hotel_name_view)
        // Clears only the first guest's given name, which makes the name check fail next.
        names.getChildAt(0).findViewById<EditText>(R.id.editText2).setText("")
        payment.findViewById<View>(R.id.hotel_payment_next).performClick()
        assertEquals(payment.getString(R.string.please_check_name_field), ShadowToast.getTextOfLatestToast())
        // Lets queued work run before checking that no screen and no booking row appeared.
        idleUntil(5) { false }
        assertNull(shadowOf(payment).nextStartedActivity)
        assertEquals(before, server.list("hotel_bookings").size())
    }

    @Test
    fun myUpcomingBookings() {
        signIn("alice@example.com", "alice-pass")
        val screen = Robolectric.buildActivity(HotelBookingListingActivity::class.java, Intent()).setup().get()
        val list = screen.findViewById<SimpleRecyclerView>(R.id.hotel_booking_listing_view_pager)
        // User 1 has two upcoming bookings.
        assertTrue(idleUntil { list.allCells.size == 2 })
        // The hotels are checked in the order the screen lists them. The !! calls fail if a
        // booking lacks its hotel.
        assertEquals(listOf("Asakusa Inn", "Shinjuku Grand"), list.allCells.map { (it as HotelTransactionCell).item.hotel!!.hotel!!.location.name.en })
    }

    /** The review screen as the booking's screen starts it. */
    private fun reviewScreen(hotelId: String): HotelReviewCreateActivity {
        // A booking list screen hosts the launch, so the review screen starts as it would from
        // there.
        val host = Robolectric.buildActivity(HotelBookingListingActivity::class.java, Intent()).setup().get()
        HotelReviewCreateActivity.startHotelCreateReview(host, hotelId)
        val screen = next(host, HotelReviewCreateActivity::class.java)
        screen.findViewById<EditText>(R.id.activity_hotel_review_create_title_input).setText("Nice stay")
        screen.findViewById<EditText>(R.id.activity_hotel_review_create_content_input).setText("Clean and quiet")
        // Submits right away; callers check the toast and the server rows.
        screen.findViewById<View>(R.id.activity_hotel_review_create_create_review).performClick()
        return screen
    }

    @Test
    fun reviewAStayedHotel() {
        signIn("alice@example.com", "alice-pass")
        val screen = reviewScreen("h2")
        // A successful review shows the created toast.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == screen.getString(R.string.review_created) })
        // Success also finishes the review screen.
        assertTrue(screen.isFinishing)
        val review = server.list("hotel_reviews").last().asJsonObject
        assertEquals(listOf("h2", "Nice stay", "Clean and quiet"), listOf(review.str("hotel_id"), review.str("title"), review.str("content")))
        // the hotel reviews screen's header: the scores of h2's two reviews, the earlier one (3.5; service 4) and this one (all 5)
        val hotel = NewWeltarioAPIConnect.gson.fromJson(URL(server.url + "hotel/h2").readText(), Hotel::class.java)
        val reviews = Robolectric.buildActivity(HotelReviewActivity::class.java, Intent().putExtra(HotelReviewActivity.HotelTAG, hotel)).setup().get()
        // The two overall scores average (3.5 + 5) / 2 = 4.25, and the two service scores average
        // (4 + 5) / 2 = 4.5.
        assertEquals("Rating 4.25", reviews.findViewById<TextView>(R.id.activity_hotel_review_rating).text.toString())
        assertEquals("Service 4.5", reviews.findViewById<TextView>(R.id.activity_hotel_review_service).text.toString())
    }

    @Test
    fun onlyGuestsWhoStayedCanReview() {
        signIn("bob@example.com", "bob-pass")
        val before = server.list("hotel_reviews").size()
        val screen = reviewScreen("h2")
        // The server's refusal message is shown unchanged as a toast.
        assertTrue(idleUntil { ShadowToast.getTextOfLatestToast() == "only guests who stayed can review" })
        // The number of reviews is unchanged.
        assertEquals(before, server.list("hotel_reviews").size())
        // The screen stays open after a refusal.
        assertTrue(!screen.isFinishing)
    }

    @Test
    fun reviewsOfTheHotel() {
        val hotel = NewWeltarioAPIConnect.gson.fromJson(URL(server.url + "hotel/h1").readText(), Hotel::class.java)
        val screen = Robolectric.buildActivity(HotelReviewActivity::class.java,
            Intent().putExtra(HotelReviewActivity.HotelTAG, hotel)).setup().get()
        val list = screen.findViewById<SimpleRecyclerView>(R.id.hotel_review_recyclerview)
        // h1 shows two review cells.
        assertTrue(idleUntil { list.allCells.count { it is HotelReviewCell } == 2 })
    }
}
