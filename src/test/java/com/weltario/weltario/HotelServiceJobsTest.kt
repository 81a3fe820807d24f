/*
 * Exercises the hotel service features under Robolectric: check-in from a scanned code or from a
 * deep link with a room password, the service list of a checked-in hotel, ordering into the cart,
 * service reviews, the check-out notice and push registration at start. Each check-in path runs
 * from EntryActivity or QRCodeActivity into MainActivity and then HotelCheckInActivity, with every
 * launch followed by next. checkedIn seeds user 1's check-in on the server before signing in, so
 * the screens that follow load as checked in. Outcomes are read from toasts and from server rows,
 * using null-tolerant int and str helpers.
 */
package com.weltario.weltario

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.activities.QRCodeActivity
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceCateHeaderCell
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceListItemCell
import com.weltario.weltario.extension.startHotelServiceDetailActivity
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceItemReviewCell
import com.weltario.weltario.shop.HotelService.HotelCheckInActivity
import com.weltario.weltario.shop.HotelService.HotelServiceDetailActivity
import com.weltario.weltario.shop.HotelService.HotelServiceItemReviewActivity
import com.weltario.weltario.shop.HotelService.HotelServiceFragment
import com.weltario.weltario.shop.CartActivity
import com.weltario.weltario.shop.CartFragment
import com.weltario.weltario.shop.ShopFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** Hotel check-in by QR code or room password, the hotel's services, the check-out notice, push registration. */
@Config(qualifiers = "w1200dp-h6000dp")
class HotelServiceJobsTest : AppTest() {

    /** The launcher given a VIEW uri, as Android starts it for a deep link, up to the screen that MainActivity opens. */
    private fun deepLink(uri: String): HotelCheckInActivity {
        // Builds the launcher with an ACTION_VIEW intent that carries the uri, as a link tap
        // would.
        val entry = Robolectric.buildActivity(EntryActivity::class.java, Intent(Intent.ACTION_VIEW, Uri.parse(uri))).setup().get()
        // MainActivity receives the link and starts the check-in screen; each next follows a
        // single launch.
        val main = next(entry, MainActivity::class.java)
        return next(main, HotelCheckInActivity::class.java)
    }

    /**
     * Polls until the latest toast has exactly this text.
     */
    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * The user's stored check-in object, or null when the field is absent or is not a JSON object.
     */
    private fun checkIn(id: Int) = server.user(id)!!["hotel_service_check_in"]?.takeIf { it.isJsonObject }?.asJsonObject

    @Test
    fun checkInByScannedQrCode() {
        signIn("alice@example.com", "alice-pass")
        // The camera permission is granted so the scanner screen can be set up.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(QRCodeActivity::class.java).setup().get()
        // the scanner stand-in never scans: its delegate gets the text that a room's code holds
        scanner.onScanQRCodeSuccess("https://www.app-links.example/hotelservices-checkin?action=qrcode&id=c1&session=s-306")
        val main = next(scanner, MainActivity::class.java)
        val checkInScreen = next(main, HotelCheckInActivity::class.java)
        // The success toast adds the room number after a space, 306 for this code.
        assertTrue(toast(checkInScreen.getString(R.string.successful_checked_in) + " 306"))
        // The stored check-in points at hotel service 1.
        assertEquals(1, checkIn(1)!!.int("hotel_service_id"))
        // Check-in then returns to MainActivity.
        started(checkInScreen, MainActivity::class.java)
    }

    @Test
    fun checkInWithRoomPassword() {
        signIn("alice@example.com", "alice-pass")
        val screen = deepLink("https://www.app-links.example/hotelservices-checkin?action=password&hotel_service_id=1&room_number=305_A")
        // The first line names the hotel of service 1.
        assertTrue(idleUntil { screen.findViewById<TextView>(R.id.hotel_check_in_line1).text == screen.getString(R.string.checkin_line1, "Harbour Inn") })
        // Only the part before the underscore is shown: 305_A is displayed as 305.
        assertEquals("305", screen.findViewById<TextView>(R.id.room_number).text.toString())
        val button = screen.findViewById<View>(R.id.check_in_button)
        idleUntil(5) { false }
        // With the password still empty, the button stays disabled even after pending work has
        // run.
        assertFalse(button.isEnabled)
        screen.findViewById<EditText>(R.id.checkin_password).setText("1234")
        // Typing a password enables the button.
        assertTrue(idleUntil { button.isEnabled })
        button.performClick()
        // The toast and the stored record keep the full 305_A.
        assertTrue(toast(screen.getString(R.string.successful_checked_in) + " 305_A"))
        assertEquals("305_A", checkIn(1)!!.str("room_number"))
    }

    @Test
    fun wrongPasswordShowsTheErrorAndStaysOut() {
        signIn("alice@example.com", "alice-pass")
        val screen = deepLink("https://www.app-links.example/hotelservices-checkin?action=password&hotel_service_id=1&room_number=305_A")
        screen.findViewById<EditText>(R.id.checkin_password).setText("9999")
        screen.findViewById<View>(R.id.check_in_button).performClick()
        // The server's message is shown as the toast.
        assertTrue(toast("wrong password"))
        // User 1 has no stored check-in.
        assertEquals(null, checkIn(1))
    }

    @Test
    fun checkedInShopTabShowsTheHotelServices() {
        checkedIn()
        val main = startApp()
        // Selects the shop tab by its menu position. For a checked-in user it hosts
        // HotelServiceFragment instead of ShopFragment.
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.SHOP_OR_HOTEL_SERVICE_PAGE).itemId }
        var fragment: HotelServiceFragment? = null
        // The assignment inside the poll keeps the fragment once its view exists.
        assertTrue(idleUntil { fragment = main.supportFragmentManager.fragments.filterIsInstance<HotelServiceFragment>().firstOrNull(); fragment?.view != null })
        val view = fragment!!.requireView()
        assertTrue(idleUntil { view.findViewById<TextView>(R.id.fragment_hotel_service_name).text == "Harbour Inn" })
        val list = view.findViewById<SimpleRecyclerView>(R.id.fragment_hotel_service_recyclerview)
        // The list holds three service items under two category headers.
        assertTrue(idleUntil { list.allCells.count { it is HotelServiceListItemCell } == 3 })
        assertEquals(2, list.allCells.count { it is HotelServiceCateHeaderCell })
    }

    private fun checkedIn() {
        // Seeds user 1's check-in at hotel service 1, room 306, then signs in so the app loads it.
        server.user(1)!!.add("hotel_service_check_in", server.obj("id" to "x", "room_number" to "306", "hotel_service_id" to 1))
        signIn("alice@example.com", "alice-pass")
    }

    /** The item screen as a service cell opens it. */
    private fun serviceItem(id: Int): HotelServiceDetailActivity {
        val main = startApp()
        // Uses the same extension that a service cell calls.
        main.startHotelServiceDetailActivity(id)
        return next(main, HotelServiceDetailActivity::class.java)
    }

    @Test
    fun orderAServiceIntoTheCart() {
        checkedIn()
        val screen = serviceItem(1)
        val add = screen.findViewById<View>(R.id.add_to_cart)
        // Waits for the add button to be enabled before clicking it.
        assertTrue(idleUntil { add.isEnabled })
        add.performClick()
        assertTrue(toast(screen.getString(R.string.added_to_cart)))
        // single fails unless exactly one cart row exists.
        val basket = server.list("hotel_service_carts").single().asJsonObject
        assertEquals(11, basket.int("hotel_service_item_sku_id"))
        assertEquals(1, basket.int("quantity"))

        // in the cart, where the service's line comes first: + raises its quantity, delete drops it
        screen.findViewById<View>(R.id.cart_icon_bg_item).performClick()
        val cart = next(screen, CartActivity::class.java)
        var page: View? = null
        // The assignment inside the poll keeps the CartFragment's view once it exists.
        check(idleUntil { page = cart.supportFragmentManager.fragments.filterIsInstance<CartFragment>().firstOrNull()?.view; page != null })
        val list = page!!.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // The cart adapter holds three items.
        check(idleUntil { list.itemCount == 3 })
        // Binds a fresh holder for position 0 outside the list's layout, so its views and click
        // handlers work even though the list is never laid out.
        val line = list.adapter!!.let { a -> a.createViewHolder(list, a.getItemViewType(0)).also { a.bindViewHolder(it, 0) }.itemView }
        assertTrue(idleUntil { line.findViewById<TextView>(R.id.textView260).text == "Breakfast" })
        line.findViewById<View>(R.id.quantity_add).performClick()
        // basket is the stored row object, so it shows the quantity raised from 1 to 2.
        assertTrue(idleUntil { basket.int("quantity") == 2 })
        // Clicking the line selects it for deletion.
        line.performClick()
        check(idleUntil { line.findViewById<View>(R.id.imageView192).isSelected })
        page!!.findViewById<View>(R.id.delete).performClick()
        // Delete asks for confirmation in a dialog fragment.
        check(idleUntil { cart.supportFragmentManager.fragments.any { it is CartFragment.ConfirmDeleteSelectedFragment } })
        cart.supportFragmentManager.fragments.filterIsInstance<CartFragment.ConfirmDeleteSelectedFragment>().first()
            .dialog!!.findViewById<View>(R.id.confirm).performClick()
        // Confirming removes the only cart row.
        assertTrue(idleUntil { server.list("hotel_service_carts").size() == 0 })
    }

    @Test
    fun serviceReviews() {
        checkedIn()
        val main = startApp()
        // Opens the review screen for service item 1.
        HotelServiceItemReviewActivity.startHotelServiceItemReviewActivity(main, 1)
        val screen = next(main, HotelServiceItemReviewActivity::class.java)
        assertTrue(idleUntil { screen.findViewById<TextView>(R.id.activity_shop_item_review_item_name).text == "Breakfast" })
        // The score text begins with the average, 4.5.
        assertTrue(screen.findViewById<TextView>(R.id.activity_shop_item_review_item_score).text.startsWith("4.5"))
        val list = screen.findViewById<SimpleRecyclerView>(R.id.activity_shop_item_review_item_recyclerview)
        assertTrue(idleUntil { list.allCells.count { it is HotelServiceItemReviewCell } == 2 })
    }

    @Test
    fun checkedOutUserGetsTheNoticeAndTheShop() {
        signIn("alice@example.com", "alice-pass")
        // Records in preferences that the user was checked in earlier, while the server holds no
        // check-in for user 1.
        WeltarioPreferenceManager.checkInBefore()
        val main = startApp()
        assertTrue(toast(main.getString(R.string.checkout_notification)))
        // The flag still reads true after the notice has been shown.
        assertTrue(WeltarioPreferenceManager.shouldNotifyCheckOut())
        // Without a check-in, the shop tab shows ShopFragment.
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.SHOP_OR_HOTEL_SERVICE_PAGE).itemId }
        assertTrue(idleUntil { main.supportFragmentManager.fragments.any { it is ShopFragment } })
    }

    @Test
    fun startRegistersTheDeviceForPush() {
        signIn("bob@example.com", "bob-pass")
        // The count before start, so the new row is detected by the growth of the list.
        val before = server.list("push_devices").size()
        startApp()
        assertTrue(idleUntil { server.list("push_devices").size() > before })
        val device = server.list("push_devices").last().asJsonObject
        // enable_push is stored as the string "1".
        assertEquals("1", device.str("enable_push"))
        // The device is registered for user 2, the signed-in user.
        assertEquals(2, device.int("token_userid"))
    }

    /**
     * Reads a field as Int, giving null for a missing key or a JSON null.
     */
    private fun JsonObject.int(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asInt
    private fun JsonObject.str(name: String) = get(name)?.takeIf { !it.isJsonNull }?.asString
}
