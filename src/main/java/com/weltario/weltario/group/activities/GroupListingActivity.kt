/*
 * Shows three group-listing pages in a ViewPager2 with matching tabs, lets the user pick a city,
 * and passes the chosen city and returning activity results on to the page fragments. Fragments
 * are tracked in fragmentCache by page position through weak references, filled both from pages
 * the fragment manager restores and from ones the adapter creates. A city confirmed in
 * CitySelectFragment arrives in onItemConfirm, which updates the label and the cached fragments.
 * onActivityResult looks up the current page's fragment in the same cache to reload it or hand it
 * the result.
 */
package com.weltario.weltario.group.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayoutMediator
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.fragment.GroupListingFragment
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.utility.restoredPages
import kotlinx.android.synthetic.main.activity_group_listing.*
import java.lang.ref.WeakReference

class GroupListingActivity : LanguageSupportActivity(), PickerDialogFragment.PickerDialogFragmentInterface {
    private var selectedCityId: String? = null

    private lateinit var groupViewPager: ViewPager2

    /**
     * Keys are page positions 0 to 2; weak references let a fragment be collected, so get() can
     * return null.
     */
    val fragmentCache = mutableMapOf<Int, WeakReference<GroupListingFragment>>()

    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, simpleCell: SimpleCell<*, *>) {
    }

    override fun onConfrimClick() {
    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, simpleCell: SimpleCell<*, *>) {
        if (simpleCell is CityLevelCell) {
            city_name_tv.text = simpleCell.item.name.parse()
            selectedCityId = simpleCell.item.city_id

            // Walks keys from 0 up to the number of cached entries; each fragment found there is
            // given the new city id.
            for (i in 0 until fragmentCache.size) {
                if (fragmentCache[i] != null) {
                    val fragment = fragmentCache[i]!!.get()!!
                    fragment.setCityId(selectedCityId!!)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Merged before the adapter is set, so createFragment can return fragments rebuilt after
        // recreation instead of making duplicates.
        fragmentCache.putAll(supportFragmentManager.restoredPages<GroupListingFragment>())
        setContentView(R.layout.activity_group_listing)

        activity_plan_listing_header.loadUserProfile(this)

        // Stays null when the intent has no city, leaving selectedCityId null and giving
        // newInstance a null city.
        var initCity : DataCity? = null
        if (intent.getSerializableExtra(Constants.CITY_TAG) != null) {
            initCity = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
            city_name_tv.setText(initCity.name.parse())
            selectedCityId = initCity.city_id
        }

        groupViewPager = group_view_pager
        // With three pages and a limit of 2, every page is in range of any current page, so all
        // three are created and kept.
        groupViewPager.offscreenPageLimit = 2
        groupViewPager.adapter = object : FragmentStateAdapter(this) {
            // Reuses the cached fragment while its weak reference still holds; otherwise creates
            // one from the intent's initial city, not a later selection, and caches it.
            override fun createFragment(position: Int): Fragment {
                val myFragment: GroupListingFragment
                val ref = fragmentCache[position]
                val cached = ref?.get()
                if (cached != null) {
                    myFragment = cached
                } else {
                    myFragment = GroupListingFragment.newInstance(initCity, position)
                    fragmentCache[position] = WeakReference(myFragment)
                }
                return myFragment
            }

            override fun getItemCount(): Int {
                // Matches the three position constants GROUP_LIST, GROUP_JOINED_LIST and
                // MY_GROUP_LIST.
                return 3
            }
        }

        TabLayoutMediator(group_tab_layout, group_view_pager, TabLayoutMediator.TabConfigurationStrategy { tab, position ->
            when (position) {
                GROUP_LIST -> tab.text = getString(R.string.group_recruiting)
                GROUP_JOINED_LIST -> tab.text = getString(R.string.group_status_joined)
                MY_GROUP_LIST -> tab.text = getString(R.string.group_your_recruit)
            }
        }).attach()

        city_name_tv.setOnClickListener {
            val cityDialog = CitySelectFragment()
            cityDialog.pickerDialogFragmentInterface = this
            // The current selection lets the dialog mark it, and the interface routes the
            // confirmed cell back to onItemConfirm.
            cityDialog.selectedCityID = selectedCityId
            cityDialog.show(supportFragmentManager)
        }
    }



    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                CREATE_GROUP_REQUEST_CODE -> {
                    // Switching pages first makes the following lookup read position 2, the user's
                    // own groups.
                    groupViewPager.currentItem = MY_GROUP_LIST
                    val currFragment = fragmentCache[groupViewPager.currentItem]!!.get() as GroupListingFragment
                    currFragment.reload()
                }
                APPLY_GROUP_REQUEST_CODE -> {
                    // Falls back to -1 when the result carries no position.
                    val position = data!!.getIntExtra(Constants.POSITION, -1)
                    var currFragment = fragmentCache[groupViewPager.currentItem]!!.get()!!
                    // The fragment handles the result itself, then the cell at the returned
                    // position is refreshed.
                    currFragment!!.onActivityResult(requestCode, resultCode, data)
                    currFragment.forceCellStatusUpdate(position)
                }
                MY_GROUP_DETAIL_REQUEST_CODE -> {
                    val currFragment = fragmentCache[groupViewPager.currentItem]!!.get() as GroupListingFragment
                    currFragment.reload()
                }
            }
        }
    }

    companion object {
        /**
         * Request codes for results; only 100, 200 and 500 are handled in onActivityResult.
         */
        const val CREATE_GROUP_REQUEST_CODE = 100
        const val APPLY_GROUP_REQUEST_CODE = 200
        const val UPDATE_GROUP_MEMBER_STATUS_REQUEST_CODE = 300
        const val REFRESH_IF_UPDATED = 400
        const val MY_GROUP_DETAIL_REQUEST_CODE = 500

        const val GROUP_LIST = 0
        const val GROUP_JOINED_LIST = 1
        const val MY_GROUP_LIST = 2

        const val GROUP_MEMBER_STATUS_PENDING = 0
        const val GROUP_MEMBER_STATUS_APPROVED = 1

        const val GROUP_STATUS_OPEN = 0
        const val GROUP_STATUS_FULL = 1
        const val GROUP_STATUS_HIDDEN = 2
        const val GROUP_STATUS_DELETE = 3

        const val GROUP_MY_STATUS_NONE = 0
        const val GROUP_MY_STATUS_APPLIED = 1
        const val GROUP_MY_STATUS_JOINED = 2

        const val GENDER_MALE = 0
        const val GENDER_FEMALE = 1
        const val GENDER_UNKNOWN = 2

        /**
         * For example, 1 gives gender_female, while 2, -1 and any other value give gender_not_set.
         */
        fun genderIndexToText(context: Context, genderIndex: Int): String {
            return when (genderIndex) {
                GENDER_MALE -> context.getString(R.string.gender_male)
                GENDER_FEMALE -> context.getString(R.string.gender_female)
                GENDER_UNKNOWN, -1 -> context.getString(R.string.gender_not_set)
                else -> context.getString(R.string.gender_not_set)
            }
        }
    }
}
