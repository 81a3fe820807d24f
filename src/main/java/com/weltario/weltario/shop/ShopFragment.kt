/*
 * Shows a shop catalog page, either the general catalog or one shop's view, set up from the
 * arguments that newInstance writes and onCreate passes to ShopCategoryViewModel.init.
 * onCreateView binds the views and subscribes to view-model observables, each tied to
 * scopeProvider through autoDispose. The category-return stream drives afterCategoryReturn, which
 * clears the SimpleRecyclerView and rebuilds its cells according to layer (1 to 3) and the
 * category's layout_id. Items for each category arrive later and are inserted just after their
 * matching header cell, so headers must be added before loading starts. A city picked in
 * CitySelectFragment comes back through onItemConfirm, which relabels the page and calls
 * vm.setCityId.
 */
package com.weltario.weltario.shop

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.google.android.material.appbar.AppBarLayout
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.extension.startShopCategoryActivity
import com.weltario.weltario.hotel.activities.HotelMainActivity
import com.weltario.weltario.hotel.viewModels.HotelRewardViewModels
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.InternalCityLevel
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.BottomNavBarFragment
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.shop.Cells.CateHeaderCell
import com.weltario.weltario.shop.Cells.CategoryListCell
import com.weltario.weltario.shop.Cells.FullSpanItemCell
import com.weltario.weltario.shop.Cells.FullSpanShopCell
import com.weltario.weltario.shop.Cells.HalfSpanItemCell
import com.weltario.weltario.shop.Cells.HeaderCell
import com.weltario.weltario.shop.Cells.HotSaleListCell
import com.weltario.weltario.shop.Cells.RecyclerViewCell
import com.weltario.weltario.shop.Dataclasses.Shop
import com.weltario.weltario.shop.Dataclasses.ShopCategory
import com.weltario.weltario.shop.Dataclasses.ShopCategoryReturn
import com.weltario.weltario.shop.ViewModel.CartNumberViewModel
import com.weltario.weltario.shop.ViewModel.ShopCategoryViewModel
import com.weltario.weltario.shop.ViewModel.WishViewModel
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.views.BadgeView
import com.weltario.weltario.widget.AutoViewPagerPageChanger
import com.rd.PageIndicatorView
import com.uber.autodispose.autoDispose

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import org.jetbrains.anko.find

class ShopFragment : BottomNavBarFragment(), WishInterface, PickerDialogFragment.PickerDialogFragmentInterface {
    /**
     * Depth of this page, clamped to 1..3 by newInstance; afterCategoryReturn picks which sections
     * to build from it.
     */
    private var layer: Int = 1
    private var category_id: Int = 0
    /**
     * -1 means no shop; any other value turns on isShop in onCreate.
     */
    private var shopID: Int = -1
    private var isShop: Boolean = false
    private lateinit var vm: ShopCategoryViewModel
    private lateinit var userVm: UserViewModel
    private lateinit var wishVm: WishViewModel
    private lateinit var hotelRewardViewModel: HotelRewardViewModels
    private lateinit var carNumberVM: CartNumberViewModel
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var include_empty_layout: View
    private lateinit var topBar: View
    private lateinit var appBarMain: View
    private lateinit var bannerViewPager: ViewPager
    private lateinit var viewPagerText: TextView
    private lateinit var topBarLeftText: TextView
    private lateinit var topBarRightText: TextView
    private lateinit var topBarBadge: BadgeView

    /**
     * Holds the raw id of the picked city, passed on to child pages; after a pick of ALL_CITY it
     * keeps that id, while the view model is given null.
     */
    private var selectedCityId: String? = null
    private var cityNameHint: String = ""
    /**
     * The current item-list subscription and scroll listener are kept so startLoadingItemToEnd can
     * drop the previous pair before adding new ones.
     */
    private var itemListDisposable: Disposable? = null
    private var itemScrollListener: RecyclerView.OnScrollListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm = ViewModelProviders.of(this).get(ShopCategoryViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)
        wishVm = ViewModelProviders.of(this).get(WishViewModel::class.java)
        hotelRewardViewModel = ViewModelProviders.of(this).get(HotelRewardViewModels::class.java)
        carNumberVM = ViewModelProviders.of(this).get(CartNumberViewModel::class.java)
        // arguments!! throws if the fragment was built without a Bundle; newInstance always
        // supplies one.
        category_id = arguments!!.getInt(SHOP_CATEGORY_ID_TAG, 0)
        layer = arguments!!.getInt(SHOP_LAYER_TAG, 1)
        shopID = arguments!!.getInt(SHOP_ID_TAG, -1)
        // newInstance stores the city id with putSerializable, and a String value reads back with
        // getString.
        selectedCityId = arguments!!.getString(SHOP_CITY_ID_TAG, null)
        // Bundle.getString with a default also returns the default when the stored value is null,
        // so a null hint from newInstance becomes the ALL_CITY name.
        cityNameHint = arguments!!.getString(CITY_NAME_HINT_TAG, CityLevelRepository.ALL_CITY.name.parse())
        if (shopID != -1) {
            isShop = true
        }
        // The view model gets null instead of -1 when this is not a shop page.
        vm.init(category_id, layer, if (isShop) shopID else null, selectedCityId)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_shop2, container, false)

        // The status-bar margin is applied only when the host is a LanguageSupportActivity.
        if (context is LanguageSupportActivity) {
            val lc = context as LanguageSupportActivity
            lc.setMarginTopForStatusBar(v.find<ImageView>(R.id.back))
        }
        // Two cart buttons exist, one in the expanded header and one in the collapsed top bar;
        // both open CartActivity.
        v.find<ConstraintLayout>(R.id.cart_icon_bg).setOnClickListener {
            startActivity(Intent(context, CartActivity::class.java))
        }
        v.find<ConstraintLayout>(R.id.top_bar_cart_icon_bg).setOnClickListener {
            startActivity(Intent(context, CartActivity::class.java))
        }
        include_empty_layout = v.find(R.id.include_empty_layout)
        recyclerView = v.find(R.id.fragment_shop_recyclerview)
        topBar = v.find<ConstraintLayout>(R.id.top_bar)
        appBarMain = v.find<ConstraintLayout>(R.id.app_bar_main)
        topBarBadge = v.find<BadgeView>(R.id.top_bar_badge)
        topBarLeftText = v.find<TextView>(R.id.top_bar_text)
        topBarRightText = v.find<TextView>(R.id.top_bar_search_hint)
        viewPagerText = v.find(R.id.view_pager_text)
        bannerViewPager = v.find(R.id.view_pager)

        val appBar: AppBarLayout = v.find(R.id.app_bar)

        // verticalOffset is 0 when expanded and negative while collapsing. Example: appBarMain
        // 600, topBar 150, offset -450 gives move 0, so the top bar shows; offset -300 gives move
        // 150, so it hides.
        appBar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
            if (topBar.height == 0 || appBarMain.height == 0) {
                return@OnOffsetChangedListener
            }
            val move: Int = appBarMain.height - topBar.height - (verticalOffset * -1) - 0
            if (move <= 0) {
                topBar.visibility = View.VISIBLE
                topBar.alpha = 1f
            } else {
                topBar.visibility = View.GONE
            }
        })

        // Both search labels open SearchActivity with request code 0.
        val searchText = listOf<TextView>(v.find(R.id.textView271), topBarRightText)
        searchText.forEach {
            it.setOnClickListener {
                startActivityForResult(Intent(context, SearchActivity::class.java), 0)
            }
        }


        v.find<TextView>(R.id.textView270).setText(cityNameHint)
        topBarLeftText.text = cityNameHint
        // Shop mode hides the top bar, the action section and the search box, and fills the shop
        // title and first image instead.
        if (isShop) {
            topBar.visibility = View.GONE
            val actionSection = v.find<ConstraintLayout>(R.id.action_section)
            actionSection.visibility = View.GONE
            vm.shopDetailObservable
                    .uiThread()
                    .autoDispose(scopeProvider)
                    .subscribe({
                        it.data?.let { shop ->
                            v.find<TextView>(R.id.shop_hotel_title).text = shop.name.parse()
                            // Only the first image of the shop is loaded into the large header
                            // image.
                            Glide.with(v).load(shop.images?.phase()?.firstOrNull()?.url).into(v.find<ImageView>(R.id.shop_hotel_image_large))
                        }
                    })
            val searchView = v.find<ConstraintLayout>(R.id.searchView)
            searchView.visibility = View.GONE
        } else {
            topBar.visibility = View.VISIBLE

            // Each banner emission replaces the adapter and attaches a fresh
            // AutoViewPagerPageChanger and indicator binding.
            vm.bannerObservable
                    .uiThread()
                    .autoDispose(scopeProvider)
                    .subscribe({
                        bannerViewPager.adapter = ShopBannerAdapter(it)
                        AutoViewPagerPageChanger().attachViewPager(bannerViewPager)
                        v.find<PageIndicatorView>(R.id.pager_indicator).setViewPager(bannerViewPager)
                    })
            vm.featureCitiesObservable
                    .uiThread()
                    .autoDispose(scopeProvider)
                    .subscribe({
                        val cities = it.data
                        // A null or empty city list hides the whole hot-cities section.
                        if (cities != null && cities.any()) {
                            v.find<RecyclerView>(R.id.hot_cities_recyclerview).apply {
                                layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                                this.adapter = ShopCitiesAdapter(cities)
                            }
                            v.find<ConstraintLayout>(R.id.hot_cities_layout).visibility = View.VISIBLE
                        } else {
                            v.find<ConstraintLayout>(R.id.hot_cities_layout).visibility = View.GONE
                        }
                    })
        }
        hotelRewardViewModel.getHotelDaysStringObservable()
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    v.find<TextView>(R.id.point_tv1).text = it
                })

        userVm.getUserPointStringObservable()
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    v.find<TextView>(R.id.point_tv2).text = it
                })

        // One cart count feeds all three badges.
        carNumberVM.getCartNumberObservable()
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    v.find<BadgeView>(R.id.badge).setText(it.toString())
                    topBarBadge.setText(it.toString())
                    v.find<BadgeView>(R.id.badge_shop).setText(it.toString())
                })

        vm.shopCateGoryReturnObservable
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    // Only SUCCESS changes visibility; other statuses leave the views as they are,
                    // while a stream error shows the empty layout.
                    if (it.status == Resource.Companion.Status.SUCCESS) {
                        if (it.data != null) {
                            recyclerView.visibility = View.VISIBLE
                            include_empty_layout.visibility = View.GONE
                            afterCategoryReturn(it.data!!)
                        } else {
                            recyclerView.visibility = View.GONE
                            include_empty_layout.visibility = View.VISIBLE
                        }
                    }

                }, {
                    recyclerView.visibility = View.GONE
                    include_empty_layout.visibility = View.VISIBLE
                })
        // Both city labels open the picker; this fragment is passed as its interface, so the
        // choice comes back to onItemConfirm.
        val cityNameViews = arrayOf<TextView>(topBarLeftText, v.find(R.id.textView270))

        cityNameViews.forEach {
            it.setOnClickListener {
                CitySelectFragment().apply {
                    type = InternalCityLevel.LIST_TYPE.SHOP
                    pickerDialogFragmentInterface = this@ShopFragment
                    selectedCityID = selectedCityId
                }.show(fragmentManager!!, this::class.java.simpleName)
            }
        }

        // Index 3 is passed to initFragmentNavBar when hosted by MainActivity; elsewhere the bar
        // is hidden.
        navBar = v.find<BottomNavigationViewEx>(R.id.navigation_bar)
        if (context is MainActivity) {
            val activity = context as MainActivity
            activity.initFragmentNavBar(navBar, 3)
        } else {
            navBar.visibility = View.GONE
        }

        return v;
    }

    /**
     * Cell clicks and the confirm button are ignored here; only onItemConfirm acts on the picker.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {}

    override fun onConfrimClick() {
    }

    /**
     * Inside MainActivity the back arrow is INVISIBLE, so it still takes its layout space;
     * elsewhere it triggers the activity's back handling.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (view.context is MainActivity) {
            view.find<ImageView>(R.id.back).visibility = View.INVISIBLE
        } else {
            view.find<ImageView>(R.id.back).setOnClickListener {
                activity!!.onBackPressed()
            }
        }
    }

    /**
     * Clearing all cells lets a new category emission, such as after a city change, rebuild
     * without duplicating sections.
     */
    private fun reset() {
        recyclerView.removeAllCells()
    }

    private fun afterCategoryReturn(cate: ShopCategoryReturn) {
        Log.i("ShopFragment", "afterCategoryReturn()")
        reset()
        // A result with no children list shows the empty layout and stops before any cell is
        // added.
        if (cate.results.children == null) {
            recyclerView.visibility = View.GONE
            include_empty_layout.visibility = View.VISIBLE
            return
        } else {
            recyclerView.visibility = View.VISIBLE
            include_empty_layout.visibility = View.GONE
        }
        // Null children are dropped; the list is mutable because an All entry may be put at index
        // 0.
        val listOfCate = cate.results.children!!.filterNotNull().toMutableList()
        // At layer 2 or in a shop, a synthetic All entry built from the parent heads the strip.
        if (this.layer == 2 || this.isShop) {
            listOfCate.add(0, buildAllCateCategory(cate.results))
        }
        // The category strip is built for layers 1 and 2 only.
        if (this.layer != 3) {
            recyclerView.addCell(CategoryListCell(listOfCate, lifecycle, object : RecyclerViewCell.OnRecyclerViewCellItemClickListener<ShopCategory> {
                override fun onItemClick(item: ShopCategory) {
                    // The hotel category opens HotelMainActivity instead of a catalog page.
                    if (item.id == ShopCategory.buildHotelCate(context!!).id) {
                        startActivity(Intent(this@ShopFragment.context, HotelMainActivity::class.java))
                    } else {
                        // A child opens layer + 1, while an entry whose id equals the parent's
                        // opens layer 3. Example: at layer 2 a child id goes to layer 3, and the
                        // parent id goes to layer 3 too.
                        context!!.startShopCategoryActivity(
                                item.id,
                                if (item.id != cate.results.id)
                                    this@ShopFragment.layer + 1
                                else
                                    3,
                                this@ShopFragment.shopID,
                                this@ShopFragment.selectedCityId,
                                this@ShopFragment.cityNameHint)
                    }
                }
            }, this@ShopFragment.category_id == ShopCategory.ALL_CAT_ID && !this@ShopFragment.isShop,
                    cate.results.name?.parse()))
        }
        // The hot-sale row appears on the top layer only.
        if (this.layer == 1) {
            recyclerView.addCell(HotSaleListCell(
                    vm.hotSaleItemObservable,
                    this.lifecycle))
        }
        // At layers 1 and 2, with layout_id other than 3, each category gets a header cell and
        // then its own item load.
        if (this.layer < 3 && cate.results.layout_id != 3) {
            recyclerView.addCells(listOfCate.map {
                CateHeaderCell(it, this.layer, this.shopID, this.selectedCityId, this.cityNameHint)
            })
            // Subscriptions start from the last category to the first; each insertion finds its
            // header when the data arrives, so the arrival order does not move items under the
            // wrong header.
            for (i in listOfCate.size - 1 downTo 0) {
                val toHandleCate = listOfCate[i]
                handleCategoryLoading(toHandleCate)
            }
        }
        // At layer 3 an All header is followed by the paged item list.
        if (this.layer == 3 && cate.results.layout_id != 3) {
            recyclerView.addCells(HeaderCell(R.string.all))
            startLoadingItemToEnd(cate.results)
        }
        // With layout_id 3 at layer 2 or 3, the whole list from layerThreeItems goes under the All
        // header; at layer 1 a layout_id 3 category gets neither headers nor items.
        if ((this.layer == 2 || this.layer == 3) && cate.results.layout_id == 3) {
            recyclerView.addCells(HeaderCell(R.string.all))
            handleLayoutIdThreeLoading()
        }

        // Deeper pages show the category name with a leading "#" over the banner.
        if (this.layer == 2 || this.layer == 3) {
            viewPagerText.visibility = View.VISIBLE
            viewPagerText.text = "#" + cate.results.name?.parse();
        }
    }

    private fun startLoadingItemToEnd(cate: ShopCategory) {
        // Dropping the old subscription and listener keeps a repeated call from adding each batch
        // twice or calling getMoreItem twice.
        itemListDisposable?.dispose()
        itemScrollListener?.let { recyclerView.removeOnScrollListener(it) }
        itemListDisposable = vm.itemListObservable
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    // Only ADD events change the list.
                    when (it.event) {
                        EventWithPayload.EVENT.ADD -> {
                            // The flags come from the position within this batch: idx > 1 is false
                            // for the first two cells and idx % 2 == 0 is true for even positions;
                            // the index restarts at 0 for every ADD batch.
                            recyclerView.addCells(it.p.mapIndexed { idx, it ->
                                HalfSpanItemCell(lifecycle, it, this, idx > 1, idx % 2 == 0)
                            })
                        }
                        else -> {}
                    }
                })
        itemScrollListener = registerScrollListener {
            vm.getMoreItem()
        }
    }

    /**
     * Same paging pattern for shops, but the listener it registers is not stored, so
     * startLoadingItemToEnd does not remove it.
     */
    private fun startLoadingShopToEnd() {
        vm.shopListObservable
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    when (it.event) {
                        EventWithPayload.EVENT.ADD -> {
                            recyclerView.addCells(it.p.map {
                                // Each shop is wrapped in a one-value Observable because
                                // FullSpanShopCell takes an Observable.
                                val shop = Observable.just<Shop>(it)
                                FullSpanShopCell(shop, this.lifecycle)
                            })
                        }
                        else -> {}
                    }
                })
        registerScrollListener {
            vm.getMoreShop()
        }
    }

    /**
     * Every call adds another listener and returns it. None are removed here.
     */
    private fun registerScrollListener(call: () -> Unit): RecyclerView.OnScrollListener {
        val listener = object : RecyclerView.OnScrollListener() {
            // Load threshold: a load fires only once the list holds at least this many items, and
            // it rises by 5 after each trigger.
            private var permintScroll: Int = 5

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The recycler's layout manager must be a GridLayoutManager, or this cast throws.
                val layoutManager = recyclerView.layoutManager as GridLayoutManager
                val visibleItemCount = layoutManager.childCount
                val totalItemCount = layoutManager.itemCount
                val pastVisiblesItems = layoutManager.findFirstVisibleItemPosition()
                // This fires when the last visible row reaches the end. Example: total 10, first
                // visible 6, visible 4: 6+4 >= 10 and 10 >= 5, so call() runs and the threshold
                // becomes 10; with still 10 items it fires once more, then waits for 15. A first
                // position of -1 (empty list) never fires.
                if (visibleItemCount + pastVisiblesItems >= totalItemCount && totalItemCount >= permintScroll && pastVisiblesItems >= 0) {
                    call()
                    permintScroll += 5
                }
            }
        }
        recyclerView.addOnScrollListener(listener)
        return listener
    }

    private fun handleLayoutIdThreeLoading() {
        vm.layerThreeItems
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    if (it.data != null) {
                        // insert the items right after the "all" header
                        val allIdx = recyclerView.allCells.indexOfFirst {
                            val allUses = it as? HeaderCell

                            (allUses?.item as? Int) == R.string.all
                        } + 1

                        recyclerView.addCells(allIdx,
                                it.data!!.mapIndexed { idx, it ->
                                    HalfSpanItemCell(lifecycle, it, this, idx > 1, idx % 2 == 0)
                                })
                    }
                })
    }

    /**
     * Loads one category's items and puts them right after that category's CateHeaderCell, matched
     * by id at emission time.
     */
    private fun handleCategoryLoading(cate: ShopCategory) {
        vm.getItemObservable(cate)
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe({
                    if (it.data != null) {
                        // Logs the category name and item count at error level.
                        Log.e("ShopFragment", "${cate.name?.parse()} ${it.data!!.size}")
                        val categoryIdx = recyclerView.allCells.indexOfFirst {
                            val header = it as? CateHeaderCell
                            val hCate = header?.item as? ShopCategory
                            hCate?.id == cate.id
                        } + 1

                        recyclerView.addCells(categoryIdx,
                                it.data!!.mapIndexed { idx, it ->
                                    Log.e("ShopFragment", "${it.blockingFirst().title.parse()} ${idx}")
                                    // layout_id 1 gives full-span cells whose flag is false only
                                    // for the first; other layouts use half-span cells with the
                                    // same batch flags as the paged list.
                                    if (cate.layout_id == 1) {
                                        FullSpanItemCell(lifecycle, it, this, idx != 0)
                                    } else {
                                        HalfSpanItemCell(lifecycle, it, this, idx > 1, idx % 2 == 0)
                                    }
                                })
                    }
                })
    }

    /**
     * Builds the synthetic All entry from the parent's fields, with the parent id passed in two
     * positions, an empty list and a name taken from R.string.all; it needs a live context.
     */
    private fun buildAllCateCategory(cate: ShopCategory): ShopCategory {
        return ShopCategory(
                cate.id,
                cate.image,
                cate.layout_id,
                cate.product_must_belong_city,
                cate.shop_category_banner,
                cate.id,
                emptyList(),
                MultipleLanguage.fromContext(context!!, R.string.all))
    }

    /**
     * The wish request runs under the fragment's scope and its result is ignored.
     */
    override fun wishOrUnwish(id: Int, wish: Boolean) {
        wishVm
                .wishUnwishItem(id, wish)
                .uiThread()
                .autoDispose(scopeProvider)
                .subscribe { }
    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        // Only city rows are acted on; any other cell type is ignored.
        if (cell !is CityLevelCell) {
            return
        }
        selectedCityId = cell.item.city_id
        cityNameHint = cell.item.name.parse()
        // view is null outside the view lifecycle, so this label update is then skipped.
        view?.findViewById<TextView>(R.id.textView270)?.text = cityNameHint
        topBarLeftText.text = cityNameHint
        // ALL_CITY reaches the view model as null, meaning no city filter.
        vm.setCityId(if (cell.item.city_id == CityLevelRepository.ALL_CITY.city_id) null else cell.item.city_id)
    }


    companion object {
        /**
         *shop category id and will get all children category belong to it if exists
         */
        fun newInstance(shopCategoryID: Int = 0, layer: Int = 1, shopId: Int = -1, cityId: String? = null, cityNameHint: String? = null) =
                ShopFragment().apply {
                    arguments = Bundle().apply {
                        putInt(SHOP_CATEGORY_ID_TAG, shopCategoryID)
                        // Out-of-range layers are clamped: 0 becomes 1 and 5 becomes 3.
                        putInt(SHOP_LAYER_TAG, if (layer < 1) 1 else if (layer > 3) 3 else layer)
                        putInt(SHOP_ID_TAG, shopId)
                        putSerializable(SHOP_CITY_ID_TAG, cityId)
                        putString(CITY_NAME_HINT_TAG, cityNameHint)
                    }
                }
    }

    /**
     * Pager adapter that creates one full-size, center-cropped ImageView per image of a
     * MultiLangugeImages set.
     */
    class ImageAdapter(val image: Shop.MultiLangugeImages?) : PagerAdapter() {

        override fun isViewFromObject(view: View, `object`: Any): Boolean = view == `object`

        /**
         * A null image set gives an empty pager.
         */
        override fun getCount(): Int = image?.phase()?.size ?: 0

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The safe cast means a non-View key is passed to removeView as null.
            container.removeView(`object` as? View)
        }

        /**
         * The returned ImageView is also the page key, which is what isViewFromObject compares
         * against.
         */
        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context)
            image.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            image.scaleType = ImageView.ScaleType.CENTER_CROP
            // getOrNull makes a position past the list give a null URL to Glide instead of
            // throwing.
            val url = this.image
                    ?.phase()
                    ?.getOrNull(position)
                    ?.url
            Glide.with(container.context).load(url).into(image)
            container.addView(image)
            return image
        }
    }


}
