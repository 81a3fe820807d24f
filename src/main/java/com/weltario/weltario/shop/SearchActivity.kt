/*
 * Hosts a tabbed pager of search pages under one header search box and turns a submitted search
 * into navigation. As the user types, the text is forwarded live to hotel search fragments. On
 * submit, the current pager page picks a SEARCH_TYPE, and finish(type, data) opens either the
 * hotel screen or the result list. A boolean "hotelSearch" extra switches to hotel-only mode,
 * which hides the tabs and shows a single hotel page. Selecting a page swaps the header's search
 * hint.
 */
package com.weltario.weltario.shop

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.activities.HotelMainActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.ShopSearchBaseFragment
import com.weltario.weltario.views.HeaderView

import java.io.Serializable

class SearchActivity : LanguageSupportActivity(), HeaderView.OnSearchListener {
    /**
     * Every attached HotelSearchFragment gets each keystroke, whether or not its page is visible.
     * Product pages get nothing until the search is submitted.
     */
    override fun onSearchTextChange(text: String) {
        supportFragmentManager.fragments
            .filterIsInstance<HotelSearchFragment>().forEach {
               it.newKeyword(text)
            }
    }

    private lateinit var viewPager: ViewPager
    private var isHotelSearch = false
    enum class SEARCH_TYPE{
        HOTEL,
        ITEM
    }
    override fun onSearch(text: String) {
        // The type comes only from the pager position: 0 gives ITEM, 1 gives HOTEL, and any other
        // position throws.
        val searchtype = when(viewPager.currentItem){
            0 -> SEARCH_TYPE.ITEM
            1 -> SEARCH_TYPE.HOTEL
            else -> throw Exception()
        }
        finish(searchtype, text)
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search2)
        // This must be read before the adapter is set, because getCount and getItem read it.
        isHotelSearch = intent.getBooleanExtra("hotelSearch", false)
        if(isHotelSearch){
            findViewById<TabLayout>(R.id.tabLayout7).visibility = View.GONE
            findViewById<HeaderView>(R.id.header_view).enableSearchImeOption(false)
        }
        viewPager = findViewById(R.id.view_pager)
        findViewById<TabLayout>(R.id.tabLayout7).setupWithViewPager(viewPager)
        // The first page is the product page (the hotel page in hotel-only mode), and
        // onPageSelected does not fire for it, so its hint is set here.
        findViewById<HeaderView>(R.id.header_view).setSearchHint(
            if (isHotelSearch) R.string.search_hint_hotel else R.string.search_hint_item)
        viewPager.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            // Two pages normally, one in hotel-only mode.
            override fun getCount() = if(isHotelSearch) 1 else 2

            override fun getPageTitle(position: Int) = when (position) {
                0 -> getString(R.string.product)
                1 -> getString(R.string.hotel)
                2 -> getString(R.string.shop)
                else -> ""
            }

            // In hotel-only mode every position yields a HotelSearchFragment. Otherwise 0 is
            // products, 1 is hotels and anything higher is the shop fragment.
            override fun getItem(p0: Int): Fragment {
                return if (isHotelSearch)
                    HotelSearchFragment()
                else when (p0) {
                    0 -> ProductSearchFragment()
                    1 -> HotelSearchFragment()
                    else -> ShopSearchBaseFragment()
                }
            }
        }
        viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(p0: Int) {
            }
            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) {
            }
            override fun onPageSelected(p0: Int) {
                // Positions outside 0 to 2 fall back to the product hint.
                val hint = when(p0){
                    0 -> R.string.search_hint_item
                    1 -> R.string.search_hint_hotel
                    2-> R.string.search_hint_shop
                    else -> R.string.search_hint_item
                }
                findViewById<HeaderView>(R.id.header_view).setSearchHint(hint)
            }
        })
        // The listener is registered last, once viewPager is assigned, because onSearch reads
        // viewPager.
        findViewById<HeaderView>(R.id.header_view).onSearchListener = this
    }

    /**
     * Hotel searches open HotelMainActivity with CLEAR_TOP and close this screen first. Other
     * types open SearchResultActivity only when data is a String, and this screen stays open. ITEM
     * keywords are also saved to the search history.
     */
    fun finish(type: SEARCH_TYPE, data: Any?){
        when(type){
            SEARCH_TYPE.HOTEL ->{
                Intent(this, HotelMainActivity::class.java ).apply {
                    // Data that is not Serializable is dropped, and the hotel screen still opens.
                    if (data is Serializable) {
                        putExtra(Constants.SEARCH_RETURN_OBJ_TAG, data)
                    }
                    flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                }.let {
                    // The no-argument call is Activity.finish, not this overload.
                    finish()
                    startActivity(it)
                }
            }
            else ->{
                Intent(this, SearchResultActivity::class.java).apply {
                    if(data is String) {
                        putExtra(Constants.KEYWORD_TAG, data)
                        if(type == SEARCH_TYPE.ITEM)
                        WeltarioPreferenceManager.addToItemSearchHistory(data)
                        startActivity(this)
                    }
                }
            }
        }
    }


}
