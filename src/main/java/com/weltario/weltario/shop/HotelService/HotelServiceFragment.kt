/*
 * Builds one layer of the hotel service screen in a SimpleRecyclerView backed by
 * HotelServiceCateViewModel. onCreate reads the category id and the layer and initialises the view
 * model. onCreateView subscribes to the hotel header and to the category, and each category
 * emission rebuilds the list in afterCategoryReturn. From there the list either pages all items of
 * a leaf category, or adds a header and the loaded items for each child; on layer 1 the city's
 * shop categories are inserted after the category strip. Every subscription is bound to
 * scopeProvider through AutoDispose, and its empty error handler drops failures.
 */
package com.weltario.weltario.shop.HotelService

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.extension.startHotelServiceActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.BottomNavBarFragment
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.shop.CartActivity
import com.weltario.weltario.shop.Cells.RecyclerViewCell
import com.weltario.weltario.shop.HOTEL_SERVICE_CATEGORY_ID_TAG
import com.weltario.weltario.shop.HOTEL_SERVICE_LAYER_TAG
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceCateHeaderCell
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceCategoryListCell
import com.weltario.weltario.shop.HotelService.Cells.HotelServiceListItemCell
import com.weltario.weltario.shop.HotelService.Cells.ShopCategoryCell
import com.weltario.weltario.shop.HotelService.data.HotelService
import com.weltario.weltario.shop.HotelService.data.HotelServiceCategory
import com.weltario.weltario.utility.loadWithGlideColor
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

/**
 * The services of the hotel the user is checked in to, one category layer per screen. Layer 1 is
 * the shop tab of MainActivity; "More" and the category strip open the next layer in
 * HotelServiceCateActivity. A category with sub-categories shows a header and a few items per
 * sub-category; one without shows all its items, paged.
 */
class HotelServiceFragment : BottomNavBarFragment() {
    /**
     * Category shown on this screen; 0 when no argument is given.
     */
    private var categoryId = 0
    /**
     * Depth of this screen; child categories open at layer + 1.
     */
    private var layer = 1
    private lateinit var vm: HotelServiceCateViewModel
    private lateinit var recyclerView: SimpleRecyclerView
    // one stream of the checked-in hotel for the header and the shop categories
    private val hotelService by lazy { vm.getHotelServiceObservable() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // MainActivity creates the fragment without arguments: the root category on layer 1.
        categoryId = arguments?.getInt(HOTEL_SERVICE_CATEGORY_ID_TAG, 0) ?: 0
        layer = arguments?.getInt(HOTEL_SERVICE_LAYER_TAG, 1) ?: 1
        vm = ViewModelProviders.of(this).get(HotelServiceCateViewModel::class.java)
        // vm.init must run before hotelService is first read, because the lazy stream comes from
        // the view model; onCreate runs before onCreateView, which keeps that order.
        vm.init(categoryId)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.fragment_hotel_service, container, false)
        (context as? LanguageSupportActivity)?.setMarginTopForStatusBar(v.findViewById<ImageView>(R.id.back))
        recyclerView = v.findViewById(R.id.fragment_hotel_service_recyclerview)
        v.findViewById<ImageView>(R.id.fragment_hotel_service_cart).setOnClickListener {
            startActivity(Intent(context, CartActivity::class.java))
        }

        // Errors are swallowed, so a failed load leaves the header empty.
        hotelService.uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ hotelService ->
                    v.findViewById<TextView>(R.id.fragment_hotel_service_name).text = hotelService.name.parse()
                    v.findViewById<ImageView>(R.id.fragment_hotel_service_image)
                            .loadWithGlideColor(hotelService.images.phase()?.url, R.color.color_shop_no_image_holder)
                }, {})

        // Each new category result replaces the whole list.
        vm.getCategoryObservable().uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ afterCategoryReturn(it.results) }, {})

        navBar = v.findViewById<BottomNavigationViewEx>(R.id.navigation_bar)
        // The bar is wired only inside MainActivity; other host activities hide it.
        if (context is MainActivity) {
            (context as MainActivity).initFragmentNavBar(navBar, 3)
        } else {
            navBar.visibility = View.GONE
        }
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The tab has no way back; inside HotelServiceActivity and HotelServiceCateActivity back
        // closes the screen.
        if (view.context is MainActivity) {
            view.findViewById<ImageView>(R.id.back).visibility = View.INVISIBLE
        } else {
            view.findViewById<ImageView>(R.id.back).setOnClickListener {
                activity!!.onBackPressed()
            }
        }
    }

    private fun afterCategoryReturn(cate: HotelServiceCategory) {
        // Clearing first keeps a repeated category emission from duplicating cells.
        recyclerView.removeAllCells()
        if (cate.children.isNotEmpty()) {
            // The strip of child categories goes first, titled with this category's name; a tap
            // opens that child one layer deeper.
            recyclerView.addCell(HotelServiceCategoryListCell(cate.children, lifecycle, object : RecyclerViewCell.OnRecyclerViewCellItemClickListener<HotelServiceCategory> {
                override fun onItemClick(item: HotelServiceCategory) {
                    context!!.startHotelServiceActivity(item.id, layer + 1)
                }
            }, cate.name.parse()))
        }
        if (layer == 1) {
            // take(1) adds the shop categories once per rebuild, using the hotel's current value.
            hotelService.take(1).uiThread()
                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                    .subscribe({ addShopCategory(it) }, {})
        }
        if (cate.children.isEmpty()) {
            // A leaf category switches to paged loading and adds no headers.
            startLoadingItemToEnd()
            return
        }
        // Headers are added at once in child order; the item loads may finish in any order, and
        // each one inserts after its own header.
        cate.children.forEach { child ->
            recyclerView.addCell(HotelServiceCateHeaderCell(child, layer))
            handleCategoryLoading(child)
        }
    }

    // The city's shop categories follow the hotel's own ones when the hotel shows them.
    private fun addShopCategory(hotelService: HotelService) {
        if (!hotelService.show_shop_category) return
        // indexOfFirst gives -1 when there is no category strip, so the +1 inserts at 0; with the
        // strip at 0, the shop categories land at 1.
        val categoryListIdx = recyclerView.allCells.indexOfFirst { it is HotelServiceCategoryListCell } + 1
        recyclerView.addCells(categoryListIdx, listOf(ShopCategoryCell(vm.getShopCateList(), lifecycle,
                title = getString(R.string.hotel_service_shop_category, hotelService.city.name.parse()),
                cityId = hotelService.city_id,
                cityNameHint = hotelService.city.name.parse())))
    }

    // The few items of a sub-category go right after its header, whichever load ends first.
    private fun handleCategoryLoading(cate: HotelServiceCategory) {
        vm.getServiceObservable(cate).uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({ resource ->
                    val items = resource.data ?: return@subscribe
                    // Resources without data are skipped. The header is found by equality of its
                    // category, e.g. a header at 3 puts items from index 4 on; a missing header
                    // gives -1 + 1 = 0, the top.
                    val headerIdx = recyclerView.allCells.indexOfFirst {
                        (it as? HotelServiceCateHeaderCell)?.item == cate
                    } + 1
                    // Even indexes become left cells: items 0 and 2 go left, 1 and 3 go right.
                    recyclerView.addCells(headerIdx, items.mapIndexed { idx, item -> HotelServiceListItemCell(item, idx % 2 == 0) })
                }, {})
    }

    // A category without sub-categories lists all its items and loads more near the end.
    private fun startLoadingItemToEnd() {
        // Shared across pages so the columns keep alternating: a first page of 3 gives left,
        // right, left, and the next page starts on the right.
        var count = 0
        vm.getHotelServiceItemObservable().uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe({
                    // Only ADD events append cells; other events change nothing here.
                    if (it.event == EventWithPayload.EVENT.ADD) {
                        recyclerView.addCells(it.p.map { item -> HotelServiceListItemCell(item, count++ % 2 == 0) })
                    }
                }, {})
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // canScrollVertically(1) is false at the bottom, so each scroll event there asks
                // for more.
                if (!recyclerView.canScrollVertically(1)) {
                    vm.getMoreHotelServiceItem()
                }
            }
        })
        // The subscription above is in place before this first request for a page.
        vm.getMoreHotelServiceItem()
    }

    companion object {
        /**
         * The defaults match what onCreate assumes when there are no arguments.
         */
        fun newInstance(cateId: Int = 0, layer: Int = 1) = HotelServiceFragment().apply {
            arguments = Bundle().apply {
                putInt(HOTEL_SERVICE_CATEGORY_ID_TAG, cateId)
                putInt(HOTEL_SERVICE_LAYER_TAG, layer)
            }
        }
    }
}
