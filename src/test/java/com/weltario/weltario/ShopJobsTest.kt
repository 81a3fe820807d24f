/*
 * Exercises the shop: the shop tab and category layers, the city filter, search and wishes, item
 * detail, the cart and wish list, checkout with points or cash, the Alipay, PayPal and WeChat
 * payment screens, orders, pickup locations and reviews. Each test checks the app's screens and
 * then the `server` object's rows. Activities are reached through `next` and intents through
 * `started`, both taking the activity that started them. Row views come from `cell`, which binds
 * rows the small test screen never lays out. Its cache in `holders` makes repeated lookups of one
 * row return the same view, so text typed into it and clicks on it stay together. Cart and order
 * tests build on `cart`, `confirm` and `payWith`, so their server state accumulates in the order
 * these helpers run.
 */
package com.weltario.weltario

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.EditText
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonParser
import com.weltario.standin.markPaid
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.startHotelServiceDetailActivity
import com.weltario.weltario.extension.startTransSactionViewActivity
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.CartActivity
import com.weltario.weltario.shop.CartFragment
import com.weltario.weltario.shop.Cells.CateHeaderCell
import com.weltario.weltario.shop.Cells.FullSpanItemCell
import com.weltario.weltario.shop.Cells.HalfSpanItemCell
import com.weltario.weltario.shop.ConfirmTransactionActivity
import com.weltario.weltario.shop.HotelService.HotelServiceDetailActivity
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.shop.ItemActivity
import com.weltario.weltario.shop.SearchActivity
import com.weltario.weltario.shop.SearchResultActivity
import com.weltario.weltario.shop.SelfPickUpSelectDialogFragment
import com.weltario.weltario.shop.SHOP_ID_TAG
import com.weltario.weltario.shop.ShopActivity
import com.weltario.weltario.shop.ShopFragment
import com.weltario.weltario.shop.ShopItemReviewActivity
import com.weltario.weltario.shop.TRANSACTION_ID_TAG
import com.weltario.weltario.shop.TransactionFragment
import com.weltario.weltario.shop.TransactionViewActivity
import com.weltario.weltario.shop.WishFragment
import com.weltario.weltario.shop.WriteReviewActivity
import com.weltario.weltario.transcation.AliPayActivity
import com.weltario.weltario.transcation.PayPalActivity
import com.weltario.weltario.views.BadgeView
import com.weltario.weltario.wxapi.WXPayEntryActivity
import androidx.viewpager.widget.ViewPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.net.URL
import kotlin.math.ceil

/** The shop, its items, the cart, checkout and payment, orders and reviews. */
class ShopJobsTest : AppTest() {

    /**
     * Switches the bottom bar to the shop or hotel-service page and returns only once the shop
     * list view exists, so callers can look it up straight away.
     */
    private fun shopTab(): MainActivity = startApp().also { main ->
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.SHOP_OR_HOTEL_SERVICE_PAGE).itemId }
        check(idleUntil { main.findViewById<View>(R.id.fragment_shop_recyclerview) != null })
    }

    /**
     * Reads `BadgeView`'s private `text` field by reflection and returns it untyped. Callers
     * compare it with strings such as "2".
     */
    private fun BadgeView.shown() = BadgeView::class.java.getDeclaredField("text").apply { isAccessible = true }.get(this)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Maps a `SimpleRecyclerView` cell object to the row view bound for it. A reloaded list brings
     * new cell objects, so stale rows are not reused.
     */
    private val holders = mutableMapOf<Any, View>()

    /** The [i]th cell's view, bound by the list's own adapter as a scroll to it would (the test screen shows few cells). */
    private fun RecyclerView.cell(i: Int): View {
        // Waits until the adapter has row `i`. A missing adapter counts as zero rows.
        check(idleUntil { (adapter?.itemCount ?: 0) > i })
        // A row the list has laid out itself is preferred over a detached one.
        findViewHolderForAdapterPosition(i)?.let { return it.itemView }
        val key: Any = (this as SimpleRecyclerView).getCell(i)
        holders[key]?.let { return it }
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = adapter!!
        // Creates and binds a holder of the row's own view type, as scrolling to the row would.
        // The view stays detached from the list but keeps its click listeners and text.
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        holders[key] = holder.itemView
        return holder.itemView
    }

    private fun RecyclerView.shows(i: Int, id: Int, text: String) =
        idleUntil { cell(i).text(id) == text }

    private fun View.list(id: Int): SimpleRecyclerView = findViewById(id)

    private inline fun <reified T : Fragment> FragmentActivity.fragment(): T {
        check(idleUntil { supportFragmentManager.fragments.filterIsInstance<T>().firstOrNull()?.view != null })
        return supportFragmentManager.fragments.filterIsInstance<T>().first()
    }

    /** Clicks the [i]th cell of the picker dialog that is open last, then its confirm button when [confirm]. */
    private fun pick(activity: FragmentActivity, i: Int, confirm: Boolean = true) {
        // Assigned inside the `idleUntil` lambda so that, after the wait, it holds the newest
        // picker whose dialog exists. `lastOrNull` makes the picker added last win over older ones
        // still open.
        var picker: PickerDialogFragment? = null
        check(idleUntil { picker = activity.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().lastOrNull(); picker?.dialog != null })
        val dialog = picker!!.dialog!!
        dialog.findViewById<SimpleRecyclerView>(R.id.recycler_view).cell(i).performClick()
        if (confirm) dialog.findViewById<View>(R.id.confirm).performClick()
    }

    /**
     * True once the latest toast shows `text` within the `idleUntil` wait. Tests assert it or
     * `check` it.
     */
    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    /**
     * Converts an amount with the server's USD rate and rounds up to a whole number, since the app
     * shows whole USD prices. For example, 80 at a rate of 0.13 gives 10.4, shown as "11".
     */
    private fun usd(hkd: Float) = ceil(hkd * server.data.getAsJsonObject("rates")["USD"].asFloat).toInt().toString()

    private fun shopList(activity: Activity) = activity.window.decorView.list(R.id.fragment_shop_recyclerview)

    /**
     * Counts only the item rows, leaving out category headers and the carousels between them.
     */
    private fun itemCells(list: SimpleRecyclerView) = list.allCells.count { it is HalfSpanItemCell || it is FullSpanItemCell }

    /** The city picker's cell for Hong Kong, outside the shops' city, as the picker would confirm it. */
    private fun hongKong(list: SimpleRecyclerView) = CityLevelCell(0, NewWeltarioAPIConnect.gson.fromJson(
        server.list("shop_city_levels")[1].asJsonObject["children"].asJsonArray[0], DataCityLevel::class.java), list)

    @Test
    fun shopTabShowsCategoriesHotSaleAndItemsThenACategoryLayer() {
        val main = shopTab()
        val list = shopList(main)
        // The shop tab must show exactly five item rows, with the category headers "Food" and
        // "Souvenirs" between them.
        assertTrue(idleUntil { itemCells(list) == 5 })
        assertEquals(listOf("Food", "Souvenirs"), list.allCells.filterIsInstance<CateHeaderCell>().map { (it.item as ShopCategory).name!!.parse() })
        // Rows 0 to 2 hold the category carousel, the hot-sale carousel and a header, so the first
        // item titles are at rows 3 to 5.
        assertTrue(idleUntil { (3..5).map { list.cell(it).text(R.id.shop_item_cell_title) } == listOf("Matcha cookies", "Rice crackers", "Hojicha tea") })
        // Row 1 holds the hot-sale carousel, which is a list of its own.
        val hotSale = list.cell(1).list(R.id.recyclerView)
        assertTrue(idleUntil { hotSale.itemCount == 5 })
        assertTrue(hotSale.shows(0, R.id.small_item_cell_title, "Matcha cookies"))
        // the second banner (type 5) opens its shop
        val banners = main.fragment<ShopFragment>().requireView().findViewById<ViewPager>(R.id.view_pager)
        assertTrue(idleUntil { banners.adapter?.count == 2 })
        (banners.adapter!!.instantiateItem(banners, 1) as View).performClick()
        assertEquals(2, started(main, ShopActivity::class.java).getIntExtra(SHOP_ID_TAG, -1))

        val categories = list.cell(0).list(R.id.recyclerView)
        assertTrue(idleUntil { categories.itemCount == 3 })
        // The second entry of the category carousel opens "Food" in a new `ShopActivity`, with
        // headers "All", "Snacks" and "Tea" and the title "#Food".
        categories.cell(1).performClick()
        val food = next(main, ShopActivity::class.java)
        val layer = shopList(food)
        assertTrue(idleUntil { itemCells(layer) == 5 })
        assertEquals(listOf("All", "Snacks", "Tea"), layer.allCells.filterIsInstance<CateHeaderCell>().map { (it.item as ShopCategory).name!!.parse() })
        assertEquals("#Food", food.window.decorView.text(R.id.view_pager_text))
        // a city chosen there lists the layer again, each sub-category once in its "All" row
        food.fragment<ShopFragment>().onItemConfirm(CitySelectFragment(), hongKong(layer))
        // The item count expected afterwards equals the count before the reload, so waiting for it
        // would pass at once. A fixed idle lets the reload finish before the count is checked.
        idleUntil(50) { false }
        assertEquals(5, itemCells(layer))
    }

    @Test
    fun cityPickerFiltersTheHotSale() {
        val main = shopTab()
        val list = shopList(main)
        assertTrue(idleUntil { itemCells(list) == 5 })
        main.fragment<ShopFragment>().onItemConfirm(CitySelectFragment(), hongKong(list))
        // The chosen city's name shows at once, but the hot-sale list reloads from the server and
        // must shrink to the two items sold there.
        assertEquals("Hong Kong", main.window.decorView.text(R.id.textView270))
        assertTrue(idleUntil { list.cell(1).list(R.id.recyclerView).itemCount == 2 })
        assertTrue(list.cell(1).list(R.id.recyclerView).shows(0, R.id.small_item_cell_title, "Junk boat model"))
    }

    @Test
    fun popularTermOpensMatchingResultsAndIsRemembered() {
        signIn("alice@example.com", "alice-pass")
        val main = shopTab()
        // Opens the search screen from the shop's search view.
        main.findViewById<View>(R.id.textView271).performClick()
        val search = next(main, SearchActivity::class.java)
        var found: GridView? = null
        // The grid is looked up inside the wait because it may not exist yet. The wait ends once
        // it shows three popular terms.
        assertTrue(idleUntil { found = search.window.decorView.findViewById(R.id.grid_view); found?.adapter?.count == 3 })
        val grid = found!!
        // The grid is not laid out, so the clicked row view is made through its adapter.
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        val results = next(search, SearchResultActivity::class.java)
        val list = results.window.decorView.list(R.id.recyclerview)
        assertTrue(idleUntil { list.itemCount == 1 })
        assertTrue(list.shows(0, R.id.shop_item_cell_title, "Hojicha tea"))
        // The chosen term must be stored as the newest entry of the item search history.
        assertEquals("tea", WeltarioPreferenceManager.getItemSearchHistory().last())
        list.cell(0).findViewById<View>(R.id.shop_item_cell_wish).performClick()
        // The result row's wish button must add a wish by user 1 for item 103.
        assertTrue(idleUntil { server.rows("item_wishes").any { it["userid"].asInt == 1 && it["item_id"].asInt == 103 } })
    }

    private fun openItem(main: MainActivity, cell: Int): ItemActivity {
        val list = shopList(main)
        // Waits for all five item rows and for a title in the chosen row, so the click lands on a
        // bound row.
        check(idleUntil { itemCells(list) == 5 && list.cell(cell).text(R.id.shop_item_cell_title).isNotEmpty() })
        list.cell(cell).performClick()
        return next(main, ItemActivity::class.java).also { item ->
            check(idleUntil { item.detail().findViewById<TextView>(R.id.name)?.text?.isNotEmpty() == true })
        }
    }

    /**
     * The detail screen reuses the shop list's id, and its first row is the item detail.
     */
    private fun ItemActivity.detail() = findViewById<SimpleRecyclerView>(R.id.fragment_shop_recyclerview).cell(0)

    private fun ConfirmTransactionActivity.info(): View {
        val list = findViewById<SimpleRecyclerView>(R.id.confirm_transaction_recyclerview)
        check(idleUntil { list.itemCount > 1 })
        // The customer info row is the last row, after the order's lines, so at least one line
        // plus the info row must be present.
        return list.cell(list.itemCount - 1)
    }

    private fun carts(user: Int) = server.rows("carts").filter { it["user_id"].asInt == user }

    @Test
    fun itemDetailAddsToCartWithToastAndBadge() {
        signIn("alice@example.com", "alice-pass")
        val item = openItem(shopTab(), 3)
        assertEquals("Matcha cookies", item.detail().findViewById<TextView>(R.id.name).text.toString())
        // The cart badge starts at user 1's two cart rows.
        assertTrue(idleUntil { item.findViewById<BadgeView>(R.id.badge_item).shown() == "2" })
        item.detail().findViewById<View>(R.id.include2).performClick()
        pick(item, 1) // points only
        item.findViewById<View>(R.id.add_to_cart).performClick()
        assertTrue(toast(item.getString(R.string.added_to_cart)))
        // Exactly one cart row holds SKU 1011, with quantity 1 and the `price_type` stored for the
        // second option of the price picker.
        val basket = carts(1).single { it["sku_id"].asInt == 1011 }
        assertEquals(1, basket["quantity"].asInt)
        assertEquals(3, basket["price_type"].asInt)
        // The badge must count the new row too.
        assertTrue(idleUntil { item.findViewById<BadgeView>(R.id.badge_item).shown() == "3" })
    }

    @Test
    fun soldOutOptionIsNotAdded() {
        signIn("alice@example.com", "alice-pass")
        val item = openItem(shopTab(), 3)
        item.detail().findViewById<View>(R.id.first_option).performClick()
        pick(item, 1)
        // Choosing this option drops the shown quantity to 0, and adding is then refused with a
        // toast.
        assertTrue(idleUntil { item.detail().findViewById<TextView>(R.id.quantity).text.toString() == "0" })
        item.findViewById<View>(R.id.add_to_cart).performClick()
        assertTrue(toast("quantity must be at least 1"))
        // No cart row is added; user 1 keeps the two rows seeded before the test.
        assertEquals(2, carts(1).size)
    }

    private fun cart(): CartActivity {
        signIn("alice@example.com", "alice-pass")
        val main = shopTab()
        // Opens the cart from the shop tab's cart icon.
        main.findViewById<View>(R.id.cart_icon_bg).performClick()
        return next(main, CartActivity::class.java)
    }

    private fun cartList(cart: CartActivity) = cart.fragment<CartFragment>().requireView().list(R.id.recycler_view).also {
        // Waits for the two seeded cart rows of user 1.
        check(idleUntil { it.itemCount == 2 })
    }

    @Test
    fun cartQuantitiesSelectionTotalsAndDelete() {
        val cart = cart()
        val list = cartList(cart)
        val page = cart.fragment<CartFragment>().requireView()
        assertTrue(list.shows(0, R.id.textView260, "Rice crackers"))
        assertTrue(list.shows(1, R.id.textView260, "Tram postcard set"))
        // Selecting the first row shows its cash total, and it has no points yet.
        list.cell(0).performClick()
        assertTrue(idleUntil { page.text(R.id.pay_now_price) == usd(80f) })
        assertEquals("0", page.text(R.id.total_point))
        // This click brings the points total to 100, which shows the second row is now selected
        // too.
        page.findViewById<View>(R.id.textView269).performClick()
        assertTrue(idleUntil { page.text(R.id.total_point) == "100" })
        // One step up in the first row's quantity raises its cash total from 80 to 120, which is
        // 40 per unit going from 2 to 3. The server's row 501 must store 3.
        list.cell(0).findViewById<View>(R.id.quantity_add).performClick()
        assertTrue(idleUntil { page.text(R.id.pay_now_price) == usd(120f) })
        assertEquals(3, carts(1).single { it["id"].asInt == 501 }["quantity"].asInt)

        // With both rows selected, delete asks for confirmation. Confirming removes every cart row
        // of user 1 on the server and in the list.
        page.findViewById<View>(R.id.delete).performClick()
        check(idleUntil { cart.supportFragmentManager.fragments.any { it is CartFragment.ConfirmDeleteSelectedFragment } })
        cart.supportFragmentManager.fragments.filterIsInstance<CartFragment.ConfirmDeleteSelectedFragment>().first()
            .dialog!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { carts(1).isEmpty() && list.itemCount == 0 })
    }

    @Test
    fun wishListShowsWishedItemsAndUnwishes() {
        val cart = cart()
        val list = cart.fragment<WishFragment>().requireView().list(R.id.recycler_view)
        assertTrue(idleUntil { list.itemCount == 2 })
        assertTrue(list.shows(0, R.id.textView260, "Tram postcard set"))
        assertTrue(list.shows(1, R.id.textView260, "Rice crackers"))
        // Unwishing the first row must remove user 1's wish for item 202.
        list.cell(0).findViewById<View>(R.id.cart_wish_item_cell_wish).performClick()
        assertTrue(idleUntil { server.rows("item_wishes").none { it["userid"].asInt == 1 && it["item_id"].asInt == 202 } })
    }

    /** Selects the cart's [cell] and pays: the confirmation screen, once its info cell shows. */
    private fun confirm(cell: Int): ConfirmTransactionActivity {
        val cart = cart()
        val list = cartList(cart)
        // Waits for the row's title, so the click selects a bound row.
        check(idleUntil { list.cell(cell).text(R.id.textView260).isNotEmpty() })
        list.cell(cell).performClick()
        // The pay button starts `ConfirmTransactionActivity` for the selected rows.
        cart.fragment<CartFragment>().requireView().findViewById<View>(R.id.textView267).performClick()
        return next(cart, ConfirmTransactionActivity::class.java).also { c ->
            check(idleUntil { c.info().findViewById<TextView>(R.id.point).text.isNotEmpty() })
        }
    }

    private fun fillCustomer(c: ConfirmTransactionActivity) {
        c.info().findViewById<EditText>(R.id.name_input).setText("Alice")
        c.info().findViewById<View>(R.id.number_code_input).performClick()
        // Chooses the first dialling code. The picker has no confirm step here, so the cell click
        // alone picks it.
        pick(c, 0, confirm = false)
        c.info().findViewById<EditText>(R.id.number_input).setText("91234567")
        c.info().findViewById<EditText>(R.id.email_input).setText("alice@example.com")
    }

    /**
     * The transaction with the highest id, taken as the newest one.
     */
    private fun transaction() = server.rows("transactions").maxByOrNull { it["id"].asInt }!!

    @Test
    fun checkoutWithPointsPaysAndOpensTheOrder() {
        val c = confirm(1)
        val button = c.info().findViewById<View>(R.id.checkout_button)
        // The checkout button stays disabled until every customer field is filled.
        assertFalse(button.isEnabled)
        assertEquals("100", c.info().findViewById<TextView>(R.id.point).text.toString())
        fillCustomer(c)
        assertTrue(idleUntil { c.info().findViewById<View>(R.id.checkout_button).isEnabled })
        c.info().findViewById<View>(R.id.checkout_button).performClick()
        assertTrue(toast(c.getString(R.string.finsh_order)))
        assertEquals("paid", transaction()["state"].asString)
        // Paying 100 points must mark the order paid and leave user 1 with 20 points.
        assertEquals(20, server.user(1)!!["point"].asInt)
        // Only row 502 leaves the cart; row 501 was not in the order.
        assertEquals(listOf(501), carts(1).map { it["id"].asInt })
        // After paying, the app starts `CartActivity` with the new transaction's id.
        assertEquals(transaction()["id"].asInt, started(c, CartActivity::class.java).getIntExtra(TRANSACTION_ID_TAG, -1))
    }

    @Test
    fun pointsCheckoutRefusedWhenPointsAreShort() {
        // Set before `confirm` so the order is priced against 50 points, fewer than the 100 it
        // needs.
        server.user(1)!!.addProperty("point", 50)
        val c = confirm(1)
        fillCustomer(c)
        assertTrue(idleUntil { c.info().findViewById<View>(R.id.checkout_button).isEnabled })
        c.info().findViewById<View>(R.id.checkout_button).performClick()
        assertTrue(toast("not enough points"))
        assertEquals("pending", transaction()["state"].asString)
        // A refused checkout leaves the order pending and the points untouched.
        assertEquals(50, server.user(1)!!["point"].asInt)
    }

    @Test
    fun cityOutsideTheShopsDoublesTheDeliveryFee() {
        val c = confirm(0)
        // The fee is shown in USD, converted with `usd`.
        assertEquals("USD ${usd(30f)}", c.info().findViewById<TextView>(R.id.delivery_fee).text.toString())
        // Choosing a city outside the shops' city must double the fee and be stored as the
        // address's city.
        c.onItemConfirm(CitySelectFragment(), hongKong(c.findViewById(R.id.confirm_transaction_recyclerview)))
        assertTrue(toast(c.getString(R.string.delivery_fee_updated)))
        assertTrue(idleUntil { c.info().findViewById<TextView>(R.id.delivery_fee).text.toString() == "USD ${usd(60f)}" })
        assertEquals("3", transaction()["address"].asJsonObject["city_id"].asString)
    }

    /** Alice, checked in at Harbour Inn, puts its breakfast in her cart from the service's screen, and opens the cart there. */
    private fun hotelServiceCart(): CartActivity {
        // Added to user 1 before signing in, so the signed-in user carries a check-in for hotel
        // service 1 in room 306.
        server.user(1)!!.add("hotel_service_check_in", server.obj("id" to "x", "room_number" to "306", "hotel_service_id" to 1))
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        main.startHotelServiceDetailActivity(1)
        val service = next(main, HotelServiceDetailActivity::class.java)
        // The add button is enabled only once the service has loaded.
        check(idleUntil { service.findViewById<View>(R.id.add_to_cart).isEnabled })
        service.findViewById<View>(R.id.add_to_cart).performClick()
        check(toast(service.getString(R.string.added_to_cart)))
        service.findViewById<View>(R.id.cart_icon_bg_item).performClick()
        return next(service, CartActivity::class.java)
    }

    @Test
    fun hotelServiceIsCheckedOutWithItsRequestAndReviewedOncePaid() {
        val cart = hotelServiceCart()
        val list = cart.fragment<CartFragment>().requireView().list(R.id.recycler_view)
        // The cart now lists the breakfast first, ahead of the two shop rows.
        check(idleUntil { list.itemCount == 3 } && list.shows(0, R.id.textView260, "Breakfast"))
        list.cell(0).performClick()
        cart.fragment<CartFragment>().requireView().findViewById<View>(R.id.textView267).performClick()
        val c = next(cart, ConfirmTransactionActivity::class.java)
        check(idleUntil { c.info().findViewById<TextView>(R.id.point).text.isNotEmpty() })
        val lines = c.findViewById<SimpleRecyclerView>(R.id.confirm_transaction_recyclerview)
        check(lines.shows(0, R.id.textView260, "Breakfast"))
        // The hotel line's special request is typed into its own row and must reach the
        // transaction as that line's `user_note`.
        lines.cell(0).findViewById<EditText>(R.id.transaction_item_cell_hotel_special_request_layout_input).setText("No sugar")
        // With `null`, no payment radio is clicked, and the default choice leads to
        // `PayPalActivity`.
        payWith(null, PayPalActivity::class.java, c)
        val line = transaction()["hotel_items"].asJsonArray.single().asJsonObject
        assertEquals(listOf("No sugar", "pending"), listOf(line["user_note"].asString, transaction()["state"].asString))

        // paid (as PayPal confirms it), the basket leaves the cart and the order's line is reviewed
        server.markPaid(transaction()["id"].asInt)
        // Payment must empty the hotel-service cart.
        assertEquals(0, server.list("hotel_service_carts").size())
        cart.startTransSactionViewActivity(transaction()["id"].asInt)
        val order = next(cart, TransactionViewActivity::class.java)
        val items = order.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        check(items.shows(0, R.id.textView260, "Breakfast"))
        reviewFirstLine(order, "Warm", "Came on time")
        val review = server.rows("hotel_service_item_reviews").last()
        // The review is stored for hotel-service item 1 and user 1 with a score of 5, which the
        // test never sets.
        assertEquals(listOf(1, 1, 5), listOf(review["hotel_service_item_id"].asInt, review["user_id"].asInt, review["hotel_service_item_point"].asInt))
        // `line` was read before payment, so the server must update that transaction's line in
        // place for this to become true.
        assertTrue(line["already_review"].asBoolean)
    }

    /** Checks out the cart's cash item with [radio] chosen; the payment screen [cls] that the app starts. */
    private fun payWith(radio: Int?, cls: Class<*>, c: ConfirmTransactionActivity = confirm(0)): Intent {
        fillCustomer(c)
        radio?.let { c.info().findViewById<View>(it).performClick() }
        c.info().findViewById<EditText>(R.id.address_input).setText("9 Hill Road")
        // Takes the first child of the first entry in `shop_city_levels`, as `hongKong` does with
        // the second, so the address gets a city.
        c.onItemConfirm(CitySelectFragment(), CityLevelCell(0, NewWeltarioAPIConnect.gson.fromJson(
            server.list("shop_city_levels")[0].asJsonObject["children"].asJsonArray[0], DataCityLevel::class.java), c.findViewById(R.id.confirm_transaction_recyclerview)))
        assertTrue(idleUntil { c.info().findViewById<View>(R.id.checkout_button).isEnabled })
        c.info().findViewById<View>(R.id.checkout_button).performClick()
        // Returns the intent the checkout click started, which `started` reads as a start of
        // `cls`.
        return started(c, cls)
    }

    @Test
    fun alipayHandsTheOrderToAlipayWhichLeavesItUnpaid() {
        val intent = payWith(R.id.ali_radio_button, AliPayActivity::class.java)
        // Granted before the activity is built, so the screen runs its payment call instead of
        // stopping at these permissions.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE)
        val pay = Robolectric.buildActivity(AliPayActivity::class.java, intent).setup().get()
        assertTrue(toast(pay.getString(R.string.pay_failed)))
        assertTrue(pay.isFinishing)
        // The order stays pending, with Alipay stored as its payment method.
        assertEquals(listOf("pending", "alipay"), listOf(transaction()["state"].asString, transaction()["payment_method"].asString))
    }

    /** Sends the PayPal screen's WebView to [url], as a page's redirect does; whether the app took it over. */
    private fun WebView.go(url: String) = shadowOf(this).webViewClient.shouldOverrideUrlLoading(this, object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = true
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    })

    @Test
    fun payPalPageAnswersUnpaidAndAPaidAnswerOpensTheOrder() {
        val intent = payWith(null, PayPalActivity::class.java)
        val pay = Robolectric.buildActivity(PayPalActivity::class.java, intent).setup().get()
        val web = pay.findViewById<WebView>(R.id.activity_pay_pal_web_view)
        // The page loads once the payment has been set up, so the test waits for a loaded URL.
        assertTrue(idleUntil { shadowOf(web).lastLoadedUrl != null })
        // the WebView's part: load the PayPal page, which answers unpaid and sends it on
        val page = JsonParser.parseString(URL(shadowOf(web).lastLoadedUrl).readText()).asJsonObject
        assertEquals("unpaid", page["state"].asString)
        // The app must take over the redirect, report failure and close, leaving the order
        // pending.
        assertTrue(web.go(page["redirect"].asString))
        assertTrue(toast(pay.getString(R.string.pay_failed)))
        assertTrue(pay.isFinishing)
        assertEquals("pending", transaction()["state"].asString)

        // a PayPal that answers paid, played by this test: it confirms the payment to the server, then returns to the success URL
        val paid = Robolectric.buildActivity(PayPalActivity::class.java, intent).setup().get()
        val paidWeb = paid.findViewById<WebView>(R.id.activity_pay_pal_web_view)
        assertTrue(idleUntil { shadowOf(paidWeb).lastLoadedUrl != null })
        server.markPaid(transaction()["id"].asInt)
        // Returns to the transaction's `checkout_return_uri` after the server marks the order
        // paid. The app reports success and opens the order in the cart screen.
        assertTrue(paidWeb.go(transaction()["checkout_return_uri"].asString))
        assertTrue(toast(paid.getString(R.string.pay_success)))
        assertEquals(transaction()["id"].asInt, started(paid, CartActivity::class.java).getIntExtra(TRANSACTION_ID_TAG, -1))
        // Only row 502 stays in the cart, since the paid order held the other row.
        assertEquals(listOf(502), carts(1).map { it["id"].asInt })
    }

    @Test
    fun weChatPayIsOfferedOnlyWithWeChatAndOtherwiseFails() {
        val c = confirm(0)
        // Hidden because no WeChat is installed, yet `performClick` still works on a hidden view,
        // so the choice can be made anyway.
        assertEquals(View.GONE, c.info().findViewById<View>(R.id.wx_radio_button).visibility)
        // the radio's own choice, as a phone with WeChat shows it; WeChat's SDK then finds no WeChat to pay with
        val pay = Robolectric.buildActivity(WXPayEntryActivity::class.java, payWith(R.id.wx_radio_button, WXPayEntryActivity::class.java, c)).setup().get()
        assertTrue(toast(pay.getString(R.string.pay_failed)))
        assertTrue(pay.isFinishing)
        // The order stays pending, with `wx` stored as its payment method.
        assertEquals(listOf("pending", "wx"), listOf(transaction()["state"].asString, transaction()["payment_method"].asString))
    }

    private fun order(cart: CartActivity, index: Int): TransactionViewActivity {
        // The third page of the cart screen lists the orders.
        cart.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val list = cart.fragment<TransactionFragment>().requireView().list(R.id.recycler_view)
        // User 1 has two orders.
        check(idleUntil { list.itemCount == 2 })
        list.cell(index).performClick()
        return next(cart, TransactionViewActivity::class.java).also { o ->
            check(idleUntil { o.findViewById<SimpleRecyclerView>(R.id.recycler_view).itemCount > 0 })
        }
    }

    @Test
    fun ordersListAndDetailWithPickupLocation() {
        val cart = cart()
        cart.findViewById<ViewPager>(R.id.view_pager).currentItem = 2
        val list = cart.fragment<TransactionFragment>().requireView().list(R.id.recycler_view)
        assertTrue(idleUntil { list.itemCount == 2 })
        // Order 702 is listed before order 701.
        assertTrue(list.shows(0, R.id.textView247, "702") && list.shows(1, R.id.textView247, "701"))
        val order = order(cart, 1)
        val items = order.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        // Order 701 has three lines, starting with "Matcha cookies" and "Junk boat model".
        assertEquals(3, items.itemCount)
        assertTrue(items.shows(0, R.id.textView260, "Matcha cookies") && items.shows(1, R.id.textView260, "Junk boat model"))

        val pickup = order(cart, 0)
        val cell = pickup.findViewById<SimpleRecyclerView>(R.id.recycler_view).cell(0)
        // The first line of order 702 offers no review button.
        assertTrue(idleUntil { cell.findViewById<View>(R.id.cart_item_cell_create_review).visibility == View.GONE })
        // Its pick-up button opens a picker listing a single location.
        cell.findViewById<View>(R.id.transaction_cell_pick_up_button).performClick()
        assertTrue(idleUntil { pickup.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().lastOrNull()?.dialog
            ?.findViewById<SimpleRecyclerView>(R.id.recycler_view)?.itemCount == 1 })
        val dialog = pickup.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().last().dialog!!
        assertTrue(dialog.findViewById<SimpleRecyclerView>(R.id.recycler_view).shows(0, R.id.content, "Shibuya counter"))
    }

    @Test
    fun selfPickupLocationIsSearchedByKeywordAndChosen() {
        val c = confirm(0)
        // The first line's pickup view opens a picker whose second cell leads to the location
        // search, so it is picked without confirming.
        c.findViewById<SimpleRecyclerView>(R.id.confirm_transaction_recyclerview).cell(0).findViewById<View>(R.id.textView268).performClick()
        pick(c, 1, confirm = false)
        // Waits until the newest fragment is the location search dialog with its dialog created.
        check(idleUntil { (c.supportFragmentManager.fragments.lastOrNull() as? SelfPickUpSelectDialogFragment)?.dialog != null })
        val select = (c.supportFragmentManager.fragments.last() as SelfPickUpSelectDialogFragment).dialog!!
        val list = select.findViewById<SimpleRecyclerView>(R.id.recycler_view)
        assertTrue(idleUntil { list.itemCount == 3 })
        // Typing "ueno" must narrow the three locations to the one matching it.
        select.findViewById<EditText>(R.id.textView271).setText("ueno")
        assertTrue(idleUntil { list.itemCount == 1 } && list.shows(0, R.id.content, "Ueno locker"))
        // `pick` acts on the newest `PickerDialogFragment` instance and clicks its first cell and
        // its confirm button.
        pick(c, 0)
        // Matching the exact class, unlike `filterIsInstance`, leaves out instances of any
        // subclass. This finds the first plain picker, whose confirm is then clicked.
        c.supportFragmentManager.fragments.first { it.javaClass == PickerDialogFragment::class.java }
            .let { (it as PickerDialogFragment).dialog!!.findViewById<View>(R.id.confirm).performClick() }
        // A missing or JSON-null `self_pickup_location_id` yields null, so the wait continues
        // until the stored id is 2.
        assertTrue(idleUntil { transaction()["items"].asJsonArray[0].asJsonObject["self_pickup_location_id"]?.takeIf { !it.isJsonNull }?.asInt == 2 })
    }

    /** A review written from the order's first line, accepted by the server. */
    private fun reviewFirstLine(order: TransactionViewActivity, title: String, text: String) {
        // The first line's review button opens `WriteReviewActivity` for that line.
        order.findViewById<SimpleRecyclerView>(R.id.recycler_view).cell(0).findViewById<View>(R.id.cart_item_cell_create_review).performClick()
        val write = next(order, WriteReviewActivity::class.java)
        write.titleInput.setText(title)
        write.contentInput.setText(text)
        write.findViewById<View>(R.id.activity_write_review_create_review).performClick()
        assertTrue(toast(write.getString(R.string.review_created)))
    }

    @Test
    fun reviewABoughtItem() {
        val cart = cart()
        val order = order(cart, 1)
        // The first line of order 701 is the item to review.
        check(order.findViewById<SimpleRecyclerView>(R.id.recycler_view).shows(0, R.id.textView260, "Matcha cookies"))
        reviewFirstLine(order, "Lovely", "Just sweet enough")
        val review = server.rows("item_reviews").last()
        // The review is stored for item 101 and user 1, with a score of 5 that the test never
        // sets.
        assertEquals(listOf(101, 1, 5), listOf(review["item_id"].asInt, review["user_id"].asInt, review["item_point"].asInt))
        assertEquals("Lovely", review["title"].asString)
        // The reviewed line of transaction 701 is marked as already reviewed.
        assertTrue(server.rows("transactions").first { it["id"].asInt == 701 }["items"].asJsonArray[0].asJsonObject["already_review"].asBoolean)
    }

    @Test
    fun reviewRefusedTwiceAndAnEmptyPhotoPickShowsItsToast() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        WriteReviewActivity.startShopItemCreateReview(main, "102", "7021")
        val write = next(main, WriteReviewActivity::class.java)
        write.findViewById<View>(R.id.activity_write_review_add_image_layout).performClick()
        // Answers the image pick with RESULT_OK but an intent without data, which must show the
        // "cannot upload photo" toast.
        shadowOf(write).receiveResult(shadowOf(write).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertTrue(toast(write.getString(R.string.create_review_cannot_upload_photo)))
        write.titleInput.setText("Again")
        write.contentInput.setText("Still good")
        write.findViewById<View>(R.id.activity_write_review_create_review).performClick()
        // The server refuses a second review of the line, and the review count stays at three.
        assertTrue(toast("already reviewed"))
        assertEquals(3, server.rows("item_reviews").size)
    }

    @Test
    fun itemReviewsInTheUsersLanguage() {
        // Row 4 is the second item row, "Rice crackers".
        val item = openItem(shopTab(), 4)
        assertEquals("Rice crackers", item.detail().findViewById<TextView>(R.id.name).text.toString())
        item.detail().findViewById<View>(R.id.review).performClick()
        val reviews = next(item, ShopItemReviewActivity::class.java)
        val list = reviews.findViewById<SimpleRecyclerView>(R.id.activity_shop_item_review_item_recyclerview)
        assertTrue(idleUntil { list.itemCount == 2 })
        assertTrue(list.shows(0, R.id.review_cell_title, "Too salty") && list.shows(1, R.id.review_cell_title, "Crunchy"))
        // Waits for the average score, which must start with "7.3".
        assertTrue(idleUntil { reviews.findViewById<TextView>(R.id.activity_shop_item_review_item_score).text.startsWith("7.3") })
    }
}
