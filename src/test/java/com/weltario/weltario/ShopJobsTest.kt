package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.gson.JsonObject
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.shop.CartActivity
import com.weltario.weltario.shop.CartFragment
import com.weltario.weltario.shop.Cells.CateHeaderCell
import com.weltario.weltario.shop.Cells.FullSpanItemCell
import com.weltario.weltario.shop.Cells.HalfSpanItemCell
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.shop.ItemActivity
import com.weltario.weltario.shop.SearchActivity
import com.weltario.weltario.shop.SearchResultActivity
import com.weltario.weltario.shop.ShopActivity
import com.weltario.weltario.shop.ShopFragment
import com.weltario.weltario.shop.ShopItemReviewActivity
import com.weltario.weltario.shop.WishFragment
import com.weltario.weltario.shop.WriteReviewActivity
import com.weltario.weltario.views.BadgeView
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import kotlin.math.ceil

/** SH1-SH5, SH11, SH12: the shop, its items, the cart and wish list, and item reviews. */
class ShopJobsTest : AppTest() {

    private lateinit var seed: JsonObject

    @Before
    fun keepState() { seed = server.data.deepCopy() }

    @After
    fun restoreState() {
        seed.entrySet().forEach { (k, v) -> server.data.add(k, v) }
    }

    /** Starts the activity of class [cls] that [from] has started (passing others, such as the tutorial), with the app's intent. */
    private fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent = started(from, cls.name)
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The intent of the activity named [name] that [from] has started, once it is started. */
    private fun started(from: Activity, name: String): Intent {
        var intent: Intent? = null
        check(idleUntil {
            while (intent == null) {
                val next = shadowOf(from).nextStartedActivity ?: break
                if (next.component?.className == name) intent = next
            }
            intent != null
        })
        return intent!!
    }

    private fun shopTab(): MainActivity = startApp().also { main ->
        main.findViewById<BottomNavigationView>(R.id.navigation_bar).apply { selectedItemId = menu.getItem(MainActivity.SHOP_OR_HOTEL_SERVICE_PAGE).itemId }
        check(idleUntil { main.findViewById<View>(R.id.fragment_shop_recyclerview) != null })
    }

    private fun BadgeView.shown() = BadgeView::class.java.getDeclaredField("text").apply { isAccessible = true }.get(this)

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private val holders = mutableMapOf<Any, View>()

    /** The [i]th cell's view, bound by the list's own adapter as a scroll to it would (the test screen shows few cells). */
    private fun RecyclerView.cell(i: Int): View {
        check(idleUntil { (adapter?.itemCount ?: 0) > i })
        val key: Any = (this as SimpleRecyclerView).getCell(i)
        holders[key]?.let { return it }
        val adapter: RecyclerView.Adapter<RecyclerView.ViewHolder> = adapter!!
        val holder = adapter.createViewHolder(this, adapter.getItemViewType(i))
        adapter.bindViewHolder(holder, i)
        holders[key] = holder.itemView
        return holder.itemView
    }

    private fun RecyclerView.shows(i: Int, id: Int, text: String) =
        idleUntil { cell(i).text(id) == text }

    private fun View.list(id: Int): SimpleRecyclerView = findViewById(id)

    private fun <T : Fragment> FragmentActivity.fragment(cls: Class<T>): T {
        check(idleUntil { supportFragmentManager.fragments.any { cls.isInstance(it) && it.view != null } })
        return cls.cast(supportFragmentManager.fragments.first { cls.isInstance(it) })!!
    }

    /** Clicks the [i]th cell of the picker dialog that is open last, then its confirm button when [confirm]. */
    private fun pick(activity: FragmentActivity, i: Int, confirm: Boolean = true) {
        var picker: PickerDialogFragment? = null
        check(idleUntil { picker = activity.supportFragmentManager.fragments.filterIsInstance<PickerDialogFragment>().lastOrNull(); picker?.dialog != null })
        val dialog = picker!!.dialog!!
        dialog.findViewById<SimpleRecyclerView>(R.id.recycler_view).cell(i).performClick()
        if (confirm) dialog.findViewById<View>(R.id.confirm).performClick()
    }

    private fun toast(text: String) = idleUntil { ShadowToast.getTextOfLatestToast() == text }

    private fun rows(name: String) = server.list(name).map { it.asJsonObject }

    private fun usd(hkd: Float) = ceil(hkd * server.data.getAsJsonObject("rates")["USD"].asFloat).toInt().toString()

    private fun shopList(activity: Activity) = activity.window.decorView.list(R.id.fragment_shop_recyclerview)

    private fun itemCells(list: SimpleRecyclerView) = list.allCells.count { it is HalfSpanItemCell || it is FullSpanItemCell }

    @Test
    fun sh1ShopTabShowsCategoriesHotSaleAndItemsThenACategoryLayer() {
        val main = shopTab()
        val list = shopList(main)
        assertTrue(idleUntil { itemCells(list) == 5 })
        assertEquals(listOf("Food", "Souvenirs"), list.allCells.filterIsInstance<CateHeaderCell>().map { (it.item as ShopCategory).name!!.parse() })
        assertTrue(idleUntil { (3..5).map { list.cell(it).text(R.id.shop_item_cell_title) } == listOf("Matcha cookies", "Rice crackers", "Hojicha tea") })
        val hotSale = list.cell(1).list(R.id.recyclerView)
        assertTrue(idleUntil { hotSale.itemCount == 5 })
        assertTrue(hotSale.shows(0, R.id.small_item_cell_title, "Matcha cookies"))

        val categories = list.cell(0).list(R.id.recyclerView)
        assertTrue(idleUntil { categories.itemCount == 3 })
        categories.cell(1).performClick()
        val food = next(main, ShopActivity::class.java)
        val layer = shopList(food)
        assertTrue(idleUntil { itemCells(layer) == 5 })
        assertEquals(listOf("All", "Snacks", "Tea"), layer.allCells.filterIsInstance<CateHeaderCell>().map { (it.item as ShopCategory).name!!.parse() })
        assertEquals("#Food", food.window.decorView.text(R.id.view_pager_text))
    }

    @Test
    fun sh1CityPickerFiltersTheHotSale() {
        val main = shopTab()
        val list = shopList(main)
        assertTrue(idleUntil { itemCells(list) == 5 })
        val hongKong = server.list("shop_city_levels")[1].asJsonObject["children"].asJsonArray[0]
        val level = NewWeltarioAPIConnect.gson.fromJson(hongKong, DataCityLevel::class.java)
        main.fragment(ShopFragment::class.java).onItemConfirm(CitySelectFragment(), CityLevelCell(0, level, list))
        assertEquals("Hong Kong", main.window.decorView.text(R.id.textView270))
        assertTrue(idleUntil { list.cell(1).list(R.id.recyclerView).itemCount == 2 })
        assertTrue(list.cell(1).list(R.id.recyclerView).shows(0, R.id.small_item_cell_title, "Junk boat model"))
    }

    @Test
    fun sh2PopularTermOpensMatchingResultsAndIsRemembered() {
        val main = shopTab()
        main.findViewById<View>(R.id.textView271).performClick()
        val search = next(main, SearchActivity::class.java)
        var found: GridView? = null
        assertTrue(idleUntil { found = search.window.decorView.findViewById(R.id.grid_view); found?.adapter?.count == 3 })
        val grid = found!!
        grid.performItemClick(grid.adapter.getView(0, null, grid), 0, 0)
        val results = next(search, SearchResultActivity::class.java)
        val list = results.window.decorView.list(R.id.recyclerview)
        assertTrue(idleUntil { list.itemCount == 1 })
        assertTrue(list.shows(0, R.id.shop_item_cell_title, "Hojicha tea"))
        assertEquals("tea", WeltarioPreferenceManager.getItemSearchHistory().last())
    }

    private fun openItem(main: MainActivity, cell: Int): ItemActivity {
        val list = shopList(main)
        check(idleUntil { itemCells(list) == 5 && list.cell(cell).text(R.id.shop_item_cell_title).isNotEmpty() })
        list.cell(cell).performClick()
        return next(main, ItemActivity::class.java).also { item ->
            check(idleUntil { item.detail().findViewById<TextView>(R.id.name)?.text?.isNotEmpty() == true })
        }
    }

    private fun ItemActivity.detail() = findViewById<SimpleRecyclerView>(R.id.fragment_shop_recyclerview).cell(0)

    private fun carts(user: Int) = rows("carts").filter { it["user_id"].asInt == user }

    @Test
    fun sh3ItemDetailAddsToCartWithToastAndBadge() {
        signIn("alice@example.com", "alice-pass")
        val item = openItem(shopTab(), 3)
        assertEquals("Matcha cookies", item.detail().findViewById<TextView>(R.id.name).text.toString())
        assertTrue(idleUntil { item.findViewById<BadgeView>(R.id.badge_item).shown() == "2" })
        item.findViewById<View>(R.id.add_to_cart).performClick()
        assertTrue(toast(item.getString(R.string.added_to_cart)))
        val basket = carts(1).single { it["sku_id"].asInt == 1011 }
        assertEquals(1, basket["quantity"].asInt)
        assertEquals(1, basket["price_type"].asInt)
        assertTrue(idleUntil { item.findViewById<BadgeView>(R.id.badge_item).shown() == "3" })
    }

    @Test
    fun sh3SoldOutOptionIsNotAdded() {
        signIn("alice@example.com", "alice-pass")
        val item = openItem(shopTab(), 3)
        item.detail().findViewById<View>(R.id.first_option).performClick()
        pick(item, 1)
        assertTrue(idleUntil { item.detail().findViewById<TextView>(R.id.quantity).text.toString() == "0" })
        item.findViewById<View>(R.id.add_to_cart).performClick()
        assertTrue(toast("quantity must be at least 1"))
        assertEquals(2, carts(1).size)
    }

    private fun cart(): CartActivity {
        signIn("alice@example.com", "alice-pass")
        val main = shopTab()
        main.findViewById<View>(R.id.cart_icon_bg).performClick()
        return next(main, CartActivity::class.java)
    }

    private fun cartList(cart: CartActivity) = cart.fragment(CartFragment::class.java).requireView().list(R.id.recycler_view).also {
        check(idleUntil { it.itemCount == 2 })
    }

    @Test
    fun sh4CartQuantitiesSelectionTotalsAndDelete() {
        val cart = cart()
        val list = cartList(cart)
        val page = cart.fragment(CartFragment::class.java).requireView()
        assertTrue(list.shows(0, R.id.textView260, "Rice crackers"))
        assertTrue(list.shows(1, R.id.textView260, "Tram postcard set"))
        list.cell(0).performClick()
        assertTrue(idleUntil { page.text(R.id.pay_now_price) == usd(80f) })
        assertEquals("0", page.text(R.id.total_point))
        page.findViewById<View>(R.id.textView269).performClick()
        assertTrue(idleUntil { page.text(R.id.total_point) == "100" })
        list.cell(0).findViewById<View>(R.id.quantity_add).performClick()
        assertTrue(idleUntil { page.text(R.id.pay_now_price) == usd(120f) })
        assertEquals(3, carts(1).single { it["id"].asInt == 501 }["quantity"].asInt)

        page.findViewById<View>(R.id.delete).performClick()
        check(idleUntil { cart.supportFragmentManager.fragments.any { it is CartFragment.ConfirmDeleteSelectedFragment } })
        cart.supportFragmentManager.fragments.filterIsInstance<CartFragment.ConfirmDeleteSelectedFragment>().first()
            .dialog!!.findViewById<View>(R.id.confirm).performClick()
        assertTrue(idleUntil { carts(1).isEmpty() && list.itemCount == 0 })
    }

    @Test
    fun sh5WishListShowsWishedItemsAndUnwishes() {
        val cart = cart()
        val list = cart.fragment(WishFragment::class.java).requireView().list(R.id.recycler_view)
        assertTrue(idleUntil { list.itemCount == 2 })
        assertTrue(list.shows(0, R.id.textView260, "Tram postcard set"))
        assertTrue(list.shows(1, R.id.textView260, "Rice crackers"))
        list.cell(0).findViewById<View>(R.id.cart_wish_item_cell_wish).performClick()
        assertTrue(idleUntil { rows("item_wishes").none { it["userid"].asInt == 1 && it["item_id"].asInt == 202 } })
    }

    @Test
    fun sh11ReviewRefusedTwiceAndAnEmptyPhotoPickShowsItsToast() {
        signIn("alice@example.com", "alice-pass")
        val main = startApp()
        WriteReviewActivity.startShopItemCreateReview(main, "102", "7021")
        val write = next(main, WriteReviewActivity::class.java)
        write.findViewById<View>(R.id.activity_write_review_add_image_layout).performClick()
        shadowOf(write).receiveResult(shadowOf(write).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent())
        assertTrue(toast(write.getString(R.string.create_review_cannot_upload_photo)))
        write.titleInput.setText("Again")
        write.contentInput.setText("Still good")
        write.findViewById<View>(R.id.activity_write_review_create_review).performClick()
        assertTrue(toast("already reviewed"))
        assertEquals(3, rows("item_reviews").size)
    }

    @Test
    fun sh12ItemReviewsInTheUsersLanguage() {
        val item = openItem(shopTab(), 4)
        assertEquals("Rice crackers", item.detail().findViewById<TextView>(R.id.name).text.toString())
        item.detail().findViewById<View>(R.id.review).performClick()
        val reviews = next(item, ShopItemReviewActivity::class.java)
        val list = reviews.findViewById<SimpleRecyclerView>(R.id.activity_shop_item_review_item_recyclerview)
        assertTrue(idleUntil { list.itemCount == 2 })
        assertTrue(list.shows(0, R.id.review_cell_title, "Too salty") && list.shows(1, R.id.review_cell_title, "Crunchy"))
        assertTrue(reviews.findViewById<TextView>(R.id.activity_shop_item_review_item_score).text.startsWith("7.3"))
    }
}
