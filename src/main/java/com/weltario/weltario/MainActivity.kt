/*
 * Runs the app's main screen: five bottom-navigation pages live as fragments in one container and
 * are shown or hidden, never replaced, so each keeps its state. fragmentMap holds the created
 * pages, and fragmentTagList records the order pages were left, which back presses walk in
 * reverse. On each resume the activity subscribes to the user stream, and the hotel check-in
 * status decides whether slot 3 holds a ShopFragment or a HotelServiceFragment. Nav bars are
 * reselected with their listener detached, so a programmatic selection never re-enters
 * showFragment.
 */
package com.weltario.weltario

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.fragment.ItinListingFragment
import com.weltario.weltario.main.activities.AddPostActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.fragments.BottomNavBarFragment
import com.weltario.weltario.main.fragments.HomeFragment
import com.weltario.weltario.main.fragments.PostDetailFragment
import com.weltario.weltario.profile.fragments.ProfileFragment
import com.weltario.weltario.shop.HotelService.HotelServiceFragment
import com.weltario.weltario.shop.ShopFragment
import com.weltario.weltario.tutorial.MainTutorialActivity
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.utility.URIPathHelper
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable

class MainActivity : LanguageSupportActivity() {
    private val LOG_TAG = "MainActivity"

    lateinit var userVm: UserViewModel

    private lateinit var confirmExit: TextView
    /**
     * Set true on every onCreate and cleared the first time a checked-in status jumps the user to
     * the hotel service page, so the automatic jump happens at most once per creation.
     */
    private var shouldSwitchToHotelFragmentIfAvailable = false

    /**
     * The values equal the menu item positions from getMenuItemPosition, and their string forms
     * are also the fragment tags and fragmentMap keys.
     */
    companion object {
        const val HOME_PAGE = 0
        const val ITINERARY_PAGE = 2
        const val POST_PAGE = 1
        const val PROFILE_PAGE = 4
        const val SHOP_OR_HOTEL_SERVICE_PAGE = 3
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The tutorial is started on top of this activity, which is still created underneath.
        if(WeltarioPreferenceManager.shouldShouldMainTutor()){
            startActivity(Intent(this@MainActivity, MainTutorialActivity::class.java))
        }
        // Passing null discards saved state, so the fragment manager restores no pages and agrees
        // with the new, empty fragmentMap.
        super.onCreate(null)
        shouldSwitchToHotelFragmentIfAvailable = true
        setContentView(R.layout.activity_main)
        confirmExit = findViewById(R.id.activity_main_confirm_exit)

        // The fragment manager starts empty here, so the home page is added on every creation,
        // fresh or recreated.
        showFragment(HOME_PAGE)
        initNavBar()
        // Must be set before onResume, which subscribes to its user stream.
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // Runs after the pages and nav bar exist, so IntentHandler can act on a ready activity.
        handleIntent()
    }

    private fun handleIntent() {
        if (intent?.data == null) {
            return
        }
        Log.d(LOG_TAG, "Main Activity got Intent dataString: ${intent.dataString}")
        val data = intent.data!!
        IntentHandler.handleIntent(this, data)
    }

    override fun onDestroy() {
        Log.d(LOG_TAG, "activity destroy")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Restores the highlighted item to the current page without firing the listener, and also
        // syncs that page's own nav bar when it has one.
        setNavigationSelectedItem(currentFragment)
        if(supportFragmentManager.findFragmentByTag(currentFragment.toString()) is BottomNavBarFragment) {
            val fragment = supportFragmentManager.findFragmentByTag(currentFragment.toString()) as BottomNavBarFragment
            fragment.setNavigationSelectedItem(currentFragment)
        }

        // Maps each user emission to whether a hotel check-in exists. distinctUntilChanged drops
        // only consecutive repeats, so every change of status passes.
        val showCheckInFragment = userVm.getUserObs()
                .map { Log.d(LOG_TAG, "hotel service ${it.user?.hotel_service_check_in}");it.user?.hotel_service_check_in != null }
                .distinctUntilChanged()
                .uiThread()

        // Disposed at pause, so every resume subscribes again; distinctUntilChanged then restarts
        // and the first status of each resume always reaches the handler.
        showCheckInFragment
                .`as`(AutoDispose.autoDisposable(onPauseProvider))
                .subscribe { status ->
                    showCheckedInFragment = status
                    // The page swap runs before the checkout notice, so slot 3 already matches the
                    // status when the toast appears.
                    checkAndReplaceShopFragment()
                    compareCheckInStatus()
                }
    }

    /**
     * Last known check-in status; getFragmentByPosition reads it to pick which page fills slot 3.
     */
    private var showCheckedInFragment = false

    /**
     * Swaps slot 3 to match the status. Example: checked in while the shop page exists, the
     * ShopFragment is removed and unmapped; the next showFragment(3) finds no entry and builds a
     * HotelServiceFragment. When the one-time switch is pending, the page is shown and selected,
     * then the flag is cleared. When checked out, a HotelServiceFragment is removed the same way
     * and rebuilt as a shop page only if the user is on it.
     */
    private fun checkAndReplaceShopFragment() {
        if(showCheckedInFragment) {
            if(fragmentMap[SHOP_OR_HOTEL_SERVICE_PAGE.toString()] is ShopFragment) {
                supportFragmentManager.beginTransaction().remove(fragmentMap[SHOP_OR_HOTEL_SERVICE_PAGE.toString()] as ShopFragment).commit()
                fragmentMap.remove(SHOP_OR_HOTEL_SERVICE_PAGE.toString())
                // Skipped while the switch is pending, because the block below shows the page
                // anyway.
                if(currentFragment == SHOP_OR_HOTEL_SERVICE_PAGE && !shouldSwitchToHotelFragmentIfAvailable) {
                    showFragment(SHOP_OR_HOTEL_SERVICE_PAGE)
                }
            }

            if(shouldSwitchToHotelFragmentIfAvailable) {
                showFragment(SHOP_OR_HOTEL_SERVICE_PAGE)
                setNavigationSelectedItem(SHOP_OR_HOTEL_SERVICE_PAGE)
                shouldSwitchToHotelFragmentIfAvailable = false
            }
        } else {
            if(fragmentMap[SHOP_OR_HOTEL_SERVICE_PAGE.toString()] is HotelServiceFragment) {
                supportFragmentManager.beginTransaction().remove(fragmentMap[SHOP_OR_HOTEL_SERVICE_PAGE.toString()] as HotelServiceFragment).commit()
                fragmentMap.remove(SHOP_OR_HOTEL_SERVICE_PAGE.toString())
                if(currentFragment == SHOP_OR_HOTEL_SERVICE_PAGE) {
                    showFragment(SHOP_OR_HOTEL_SERVICE_PAGE)
                }
            }
        }
    }

    /**
     * Only when not checked in and shouldNotifyCheckOut() returns false, shows the checkout toast
     * and calls showShopBefore.
     */
    private fun compareCheckInStatus () {
        if(!showCheckedInFragment) {
            if (!WeltarioPreferenceManager.shouldNotifyCheckOut()) {
                showToast(R.string.checkout_notification)
                WeltarioPreferenceManager.showShopBefore()
            }
        }
    }


    /**
     * Hides every other visible page and, unless going back, moves its tag to the end of the
     * history, so each tag appears once. Example: Home, then Shop, then Profile leaves the history
     * as [0, 3]. A back press calls showFragment(3, true), which hides Profile without recording
     * it, shows Shop and pops 3, leaving [0].
     */
    fun showFragment(position: Int, isFromBackPressed: Boolean = false) {
        Log.d(LOG_TAG, "start show fragment $position : stack ${fragmentTagList.joinToString()}")
        val key = position.toString()

        // Hide the current visible page
        for ((tag, _) in fragmentMap){
            // fragmentMap keys and fragment tags are the same strings, so each key finds its
            // fragment in the manager.
            if(tag != key) {
                val fragment = supportFragmentManager.findFragmentByTag(tag)
                if (fragment != null && !fragment.isHidden) {
                    supportFragmentManager.beginTransaction().hide(fragment).commit()
                    if (!isFromBackPressed) {
                        fragmentTagList.remove(fragment.tag)
                        fragmentTagList.add(fragment.tag!!)
                    }
                }
            }
        }
        if(fragmentMap.containsKey(key)) {
            // Relies on fragmentMap and the manager holding the same pages; the lookup fails if a
            // mapped page was never added.
            supportFragmentManager.beginTransaction().show(supportFragmentManager.findFragmentByTag(key)!!).commit()
            // Every page but the post page is cast to BottomNavBarFragment to update its own nav
            // bar.
            if(position != POST_PAGE){
                (supportFragmentManager.findFragmentByTag(key) as BottomNavBarFragment).setNavigationSelectedItem(key.toInt())
            }
        } else {
            // Create a new fragment if it doesn't exist based on the position
            val fragment = getFragmentByPosition(position)

            // Add the new fragment to the container, tagged with its position
            supportFragmentManager.beginTransaction().add(R.id.fragment_container_viewPager, fragment, key)
                    .commit()
            // Recorded so later calls for this position show the same instance instead of building
            // a new one.
            fragmentMap[key] = fragment
        }
        if(isFromBackPressed) {
            // Pops the entry for the page just shown, then selects it on both the activity and
            // page nav bars.
            if(fragmentTagList.isNotEmpty()) {
                val itemId = fragmentTagList.last()
                fragmentTagList.remove(itemId)
                (supportFragmentManager.findFragmentByTag(key) as? BottomNavBarFragment)?.setNavigationSelectedItem(itemId.toInt())
                setNavigationSelectedItem(itemId.toInt())
            }
        }
        // Set after the transactions, so checkAndReplaceShopFragment and onResume see the page now
        // on screen.
        currentFragment = position
        Log.d(LOG_TAG, "end show fragment: stack ${fragmentTagList.joinToString()}")

    }

    /**
     * Position string to fragment for every page added so far; slot 3 entries are removed when the
     * check-in status flips.
     */
    private var fragmentMap = mutableMapOf<String, Fragment>()
    // Tags of previously visible pages, most recent last, used for back navigation
    private val fragmentTagList = mutableListOf<String>()

    /**
     * Walks the history back page by page; only when it is empty does the exit confirmation decide
     * whether the activity finishes.
     */
    override fun onBackPressed() {
        if(fragmentTagList.isNotEmpty()) {
            showFragment(fragmentTagList.last().toInt(), true)
        } else {
            if(confirmExit()) {
                super.onBackPressed()
            }
        }
    }

    /**
     * The first press shows the confirmation label for one second and returns false. A second
     * press while it is still visible returns true, so the default back action runs.
     */
    private fun confirmExit(): Boolean {
        if (confirmExit.visibility == View.VISIBLE) {
            return true
        } else {
            Observable.timer(1, java.util.concurrent.TimeUnit.SECONDS)
                    .uiThread()
                    .doOnSubscribe {
                        confirmExit.visibility = View.VISIBLE
                    }
                    .subscribe {
                        confirmExit.visibility = View.GONE
                    }
        }

        return false
    }

    /**
     * Builds the page for a position. The home page gets true only when checked in with the
     * one-time switch still pending. Slot 3 is a HotelServiceFragment or a ShopFragment by the
     * status at build time. Any other position throws.
     */
    private fun getFragmentByPosition(position: Int): Fragment {
        val fragment = when (position) {
            HOME_PAGE -> HomeFragment.newInstance(showCheckedInFragment && shouldSwitchToHotelFragmentIfAvailable)
            POST_PAGE -> PostDetailFragment.newInstance()
            ITINERARY_PAGE -> ItinListingFragment.newInstance()
            SHOP_OR_HOTEL_SERVICE_PAGE -> if(showCheckedInFragment) {
                HotelServiceFragment()
            } else {
                ShopFragment.newInstance()
            }
            PROFILE_PAGE -> ProfileFragment.newInstance(0)
            else -> throw Exception()
        }
        return fragment
    }


    /**
     * Position of the page on screen; starts at the home page.
     */
    private var currentFragment = HOME_PAGE

    /**
     * Detaching the listener keeps setCurrentItem from calling showFragment and changing the
     * history.
     */
    fun setNavigationSelectedItem(position: Int) {
        navBar.setOnNavigationItemSelectedListener(null)
        navBar.setCurrentItem(position)
        navBar.setOnNavigationItemSelectedListener(onItemSelectedListener)
    }

    /**
     * Maps the tapped item's position to its page; returning true marks the item as selected.
     */
    private val onItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        when (navBar.getMenuItemPosition(item)) {
            HOME_PAGE -> {
                showFragment(HOME_PAGE)
            }
            POST_PAGE -> {
                showFragment(POST_PAGE)
            }
            ITINERARY_PAGE -> {
                showFragment(ITINERARY_PAGE)
            }
            SHOP_OR_HOTEL_SERVICE_PAGE -> {
                showFragment(SHOP_OR_HOTEL_SERVICE_PAGE)
            }
            PROFILE_PAGE -> {
                showFragment(PROFILE_PAGE)
            }
            else -> {
                throw Exception()
            }
        }
        return@OnNavigationItemSelectedListener true
    }

    lateinit var navBar: BottomNavigationViewEx

    /**
     * Lets pages check whether the activity's bar is currently visible.
     */
    fun navBarIsShowing() = navBar.visibility == View.VISIBLE

    /**
     * Styles the activity's bar; the listener is attached last, so the setup calls fire no
     * navigation.
     */
    private fun initNavBar() {
        navBar = findViewById(R.id.navigation_bar)
        navBar.setTextVisibility(true)
        navBar.enableAnimation(false)
        navBar.enableShiftingMode(false)
        navBar.enableItemShiftingMode(false)
        navBar.setItemIconTintList(null)
        navBar.setIconSize(20)
        navBar.setTextSize(12f)

        navBar.setOnNavigationItemSelectedListener(onItemSelectedListener)
    }

    /**
     * Listener for a nav bar that belongs to a page; this navBar parameter shadows the activity's
     * field. After showing the tapped page, it resets the bar to the owning page's position and
     * installs a fresh listener, so the bar inside that page keeps its own item selected.
     */
    private fun fragmentNavBarOnItemSelectedListener (
            navBar: BottomNavigationViewEx,
            position: Int
    ): BottomNavigationView.OnNavigationItemSelectedListener = BottomNavigationView.OnNavigationItemSelectedListener { item ->

        when (navBar.getMenuItemPosition(item)) {
            HOME_PAGE -> {
                showFragment(HOME_PAGE)
            }
            POST_PAGE -> {
                showFragment(POST_PAGE)
            }
            ITINERARY_PAGE -> {
                showFragment(ITINERARY_PAGE)
            }
            SHOP_OR_HOTEL_SERVICE_PAGE -> {
                showFragment(SHOP_OR_HOTEL_SERVICE_PAGE)
            }
            PROFILE_PAGE -> {
                showFragment(PROFILE_PAGE)
            }
            else -> {
                throw Exception()
            }
        }
        navBar.setOnNavigationItemSelectedListener(null)
        navBar.setCurrentItem(position)
        navBar.setOnNavigationItemSelectedListener(fragmentNavBarOnItemSelectedListener(navBar, position))
        return@OnNavigationItemSelectedListener true
    }

    /**
     * Reselects a page's own bar with its listener detached, then reinstalls a listener bound to
     * the same position.
     */
    fun setFragmentNavigationSelectedItem(navBar: BottomNavigationViewEx, position: Int) {
        navBar.setOnNavigationItemSelectedListener(null)
        navBar.setCurrentItem(position)
        navBar.setOnNavigationItemSelectedListener(fragmentNavBarOnItemSelectedListener(navBar, position))
    }

    /**
     * Applies the same styling as the activity's bar, selects the owning page's item, then
     * attaches the listener.
     */
    fun initFragmentNavBar(navBar: BottomNavigationViewEx, position: Int) {
        navBar.setTextVisibility(true)
        navBar.enableAnimation(false)
        navBar.enableShiftingMode(false)
        navBar.enableItemShiftingMode(false)
        navBar.setItemIconTintList(null)
        navBar.setIconSize(20)
        navBar.setTextSize(12f)
        navBar.setCurrentItem(position)
        navBar.setOnNavigationItemSelectedListener(fragmentNavBarOnItemSelectedListener(navBar, position))
    }

    /**
     * Ignores every result that is not OK. Request 1000 resolves the selected video to a path and
     * opens AddPostActivity with it. Each other handled code is forwarded to the first fragment of
     * the matching type found among the manager's fragments.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode != Activity.RESULT_OK) {
            return
        }
        if (requestCode == 1000) {
            val videoSelectedPath = data?.data
            if (videoSelectedPath != null) {
                val uriPathHelper = URIPathHelper()
                val videoPath = uriPathHelper.getPath(this, videoSelectedPath)
                val intent = Intent(this, AddPostActivity::class.java)
                intent.putExtra(Constants.VIDEO_PATH_TAG, videoPath)
                startActivity(intent)
            }
        } else if (requestCode == ItinListingFragment.getITINERARY_CITY_PICK_REQUEST()) {
            supportFragmentManager.fragments.find {
                it is ItinListingFragment }!!.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 400) {
            supportFragmentManager.fragments.find {
                it is HomeFragment }!!.onActivityResult(requestCode, resultCode, data)
        } else if (requestCode == 100) {
            supportFragmentManager.fragments.find {
                it is HomeFragment }!!.onActivityResult(requestCode, resultCode, data)
        }
    }
}
