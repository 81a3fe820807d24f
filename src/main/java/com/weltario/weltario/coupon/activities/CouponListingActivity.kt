/*
 * Shows coupons in two swipeable tabs, redeemable and redeemed, each backed by a
 * CouponListingFragment, with one city filter shared by both. The city first comes from the
 * launching intent. Later it comes from a CitySelectFragment picker, whose confirmation arrives in
 * onItemConfirm and is pushed to every live cached fragment. Fragments are tracked by page
 * position in fragmentCache as weak references. Through that cache the activity changes the city,
 * reloads the redeemed list and forwards detail-screen results to the visible page.
 */
package com.weltario.weltario.coupon.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.coupon.fragment.CouponListingFragment
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.utility.restoredPages

import java.lang.ref.WeakReference

class CouponListingActivity : LanguageSupportActivity(), PickerDialogFragment.PickerDialogFragmentInterface {
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    override fun onConfrimClick() {

    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        // Only CityLevelCell confirmations change the city; any other cell type is ignored.
        val cellOfLocation = (cell as? CityLevelCell) ?: return
        findViewById<TextView>(R.id.city_name_tv).text = cellOfLocation.item.name.parse()
        selectedCityId = cellOfLocation.item.city_id

        // Keys are page positions, so indexes 0 and 1 address the two tabs; a fragment whose
        // reference was cleared is skipped.
        for (i in 0 until fragmentCache.size) {

            fragmentCache[i]?.get()?.setCityId(selectedCityId!!)
        }
    }

    companion object {
        const val COUPON_DETAIL_REQUEST_CODE = 100
        const val REDEEMABLE_COUPON_LIST = 0
        const val REDEEMED_COUPON_LIST = 1

    }

    /**
     * Null until a city comes from the intent or the picker, and handed to the picker as its
     * selectedCityID.
     */
    private var selectedCityId: String? = null

    /**
     * Weak references keep the activity from holding pages alive, so every read must handle a
     * cleared reference.
     */
    val fragmentCache =  mutableMapOf<Int, WeakReference<CouponListingFragment>>()

    private lateinit var couponViewPager: ViewPager2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cache is filled from the fragment manager before the adapter is created, so
        // createFragment and the city, reload and result paths can find the pages returned by
        // restoredPages.
        fragmentCache.putAll(supportFragmentManager.restoredPages<CouponListingFragment>())

        setContentView(R.layout.activity_coupon_listing)


        findViewById<HeaderSearchView>(R.id.activity_plan_listing_header).loadUserProfile(this)


        var initCity: DataCity? = null

        // The extra is optional; without it no city label or id is set, and initCity stays null
        // for newly created fragments.
        if (intent.getSerializableExtra(Constants.CITY_TAG) != null) {
            initCity = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
            findViewById<TextView>(R.id.city_name_tv).text = initCity.name.parse()
            selectedCityId = initCity.city_id
        }

        couponViewPager = findViewById<ViewPager2>(R.id.coupon_view_pager)
        couponViewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {

                // A cached fragment that is still alive is reused instead of building a new one
                // for that position.
                when {
                    fragmentCache[position] != null -> {
                        fragmentCache[position]?.get()?.let {
                            return it
                        }

                    }
                }

                when (position) {
                    REDEEMABLE_COUPON_LIST -> return CouponListingFragment.newInstance(initCity).let {
                        fragmentCache[position] = WeakReference<CouponListingFragment>(it)
                        return@let it
                    }

                    REDEEMED_COUPON_LIST -> {

                        // The extra true argument is the only difference between the redeemed page
                        // at position 1 and the redeemable page at position 0.
                        return CouponListingFragment.newInstance(initCity , true).let {
                            fragmentCache[position] = WeakReference<CouponListingFragment>(it)
                            return@let it
                        }
                    }
                }

                return CouponListingFragment.newInstance(initCity).let {
                    fragmentCache[position] = WeakReference<CouponListingFragment>(it)
                    return@let it
                }

            }
            override fun getItemCount(): Int {
                return 2

            }


        }


        val tabLayout = findViewById<TabLayout>(R.id.coupon_tab_layout)
        // Tab titles use the same position constants as createFragment, so tab 0 reads redeemable
        // and tab 1 reads redeemed.
        TabLayoutMediator(tabLayout, couponViewPager, object: TabLayoutMediator.TabConfigurationStrategy{
            override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
                when (position) {
                    REDEEMABLE_COUPON_LIST -> tab.text = this@CouponListingActivity.getString(R.string.coupon_redeemable)
                    REDEEMED_COUPON_LIST -> tab.text = this@CouponListingActivity.getString(R.string.coupon_redeemed)
                    else -> {

                    }
                }
            }

        }).attach()


        findViewById<TextView>(R.id.city_name_tv).setOnClickListener(object : View.OnClickListener {

            override fun onClick(p0: View?) {
                val citySelectFragment = CitySelectFragment()
                // The activity registers itself as the picker callback, so a confirmed choice
                // comes back through onItemConfirm.
                citySelectFragment.pickerDialogFragmentInterface = this@CouponListingActivity
                citySelectFragment.selectedCityID = selectedCityId
                citySelectFragment.show(supportFragmentManager)


            }
        })
    }

    fun reloadMyCouponList() {

        // Does nothing if the redeemed page has not been created or its reference was cleared.
        fragmentCache[REDEEMED_COUPON_LIST]?.get()?.reload()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for COUPON_DETAIL_REQUEST_CODE (100) is forwarded, and only to the
        // page currently shown. That page's fragment must still be in the cache, because the
        // non-null assertions throw otherwise.
        when {
            (resultCode == Activity.RESULT_OK && requestCode == COUPON_DETAIL_REQUEST_CODE) -> {
                fragmentCache[couponViewPager.currentItem]!!.get()!!.onActivityResult(requestCode, resultCode, data)

            }
        }


    }
}
