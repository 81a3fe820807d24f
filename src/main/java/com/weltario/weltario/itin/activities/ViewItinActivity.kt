/*
 * Shows one itinerary, loaded through ViewItinViewModel by an id taken from the intent extra or,
 * when positive, from an app-link query. The view model pushes the day count, the current day's
 * location list and map movements. The activity turns these into day cells, location cells, time
 * cells, and markers and lines on MapManager. A header shows the author, city, category counts and
 * the apply-tour, share, follow and copy actions. A list fragment opens over the map through the
 * fragment back stack, which the list button, the back key and the back-stack listener all read,
 * so the label and selected state follow it.
 */
package com.weltario.weltario.itin.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startItemDetailActivity
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.itin.cells.ItinViewDayCell
import com.weltario.weltario.itin.cells.ItinViewLocationCell
import com.weltario.weltario.itin.cells.ItinViewTimeCell
import com.weltario.weltario.itin.fragment.ViewItinListFragment
import com.weltario.weltario.itin.view.ViewItinLocationDetailView
import com.weltario.weltario.itin.viewModels.Checker
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.itin.viewModels.ViewItinViewModel.ItinViewData
import com.weltario.weltario.itin.viewModels.ViewItinViewModel.MapMovementClass
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.map.LocationLine
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.shop.ITEM_ID_TAG
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.OtherProfileViewModel
import com.uber.autodispose.autoDispose as autoDisposable

import de.hdodenhof.circleimageview.CircleImageView

import io.reactivex.disposables.Disposable

import java.net.URLEncoder

/**
 * Acts as the marker click listener for MapManager and as the InfoProvider that location cells ask
 * whether they are the selected entry.
 */
class ViewItinActivity : LanguageSupportActivity(), MapManager.OnMarkerClickListener, ItinViewLocationCell.InfoProvider {
    lateinit var otherProfileVm: OtherProfileViewModel
    lateinit var otherUser: DataUser
    lateinit var applyTourButton: ImageView
    lateinit var applyTourButtonText: TextView
    lateinit var followUser: ImageView
    lateinit var shareButton: ImageView
    /**
     * Filled asynchronously from the self-user stream, so a share tapped before that stream emits
     * uses the initial empty value.
     */
    var myUserName = ""
    /**
     * Kept so onResume can dispose the previous follow-state subscription before starting a new
     * one, leaving one resume subscription at a time.
     */
    private var resumeUserSubscription: Disposable? = null


    /**
     * True only when the item is the view model's latest location and the detail view is showing.
     * The global layout listener refreshes the cells whenever the detail view's visibility
     * changes, so this is asked again at that point.
     */
    override fun isCurrenlySelected(item: ViewItinViewModel.ItinViewData): Boolean {
        if (item == vm.latestLocation)
            if (detailedView.visibility == View.VISIBLE) return true
        return false
    }

    /**
     * In DAY movements each marker's payload is its index within the current day, so a marker tap
     * takes the same path as a list tap. Markers without an Int payload, like the one built for
     * LOCATION zooms, are ignored.
     */
    override fun onMarkerClick(marker: LocationMarker) {
        if (marker.payLoad is Int) {
            clickOnItinLocation(marker.payLoad as Int)
        }
    }

    /**
     * Stays -1 when neither the extra nor the app-link query supplies an id.
     */
    private var itinId = -1
    private lateinit var mainRecyclerView: SimpleRecyclerView
    private lateinit var dayRecyclerView: SimpleRecyclerView
    private lateinit var timeRecyclerView: SimpleRecyclerView
    private lateinit var mapContainer: FrameLayout
    private lateinit var fragmentContainer: FrameLayout
    private lateinit var detailedView: ViewItinLocationDetailView
    private lateinit var listModeButton: ImageView
    private lateinit var listModeButtonText: TextView
    private lateinit var mapManager: MapManager

    lateinit var vm: ViewItinViewModel

    private lateinit var backButton: ImageView
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_itin)
        vm = ViewModelProviders.of(this).get(ViewItinViewModel::class.java)
        mainRecyclerView = findViewById(R.id.activity_view_itin_recyclerview)
        dayRecyclerView = findViewById(R.id.activity_view_itin_day_recyclerview)
        timeRecyclerView = findViewById(R.id.activity_view_itin_time_recyclerview)
        mapContainer = findViewById(R.id.activtiy_view_itin_map_container)
        fragmentContainer = findViewById(R.id.activity_view_itin_fragment_container)
        detailedView = findViewById(R.id.activity_view_itin_day_location_detail_view)
        shareButton = findViewById(R.id.activity_view_itin_share_button)
        listModeButton = findViewById(R.id.activity_view_itin_list_view_button)
        listModeButtonText = findViewById(R.id.activity_edit_itin_list_view_text)
        applyTourButton = findViewById(R.id.activity_view_itin_apply_button)
        applyTourButtonText = findViewById(R.id.activity_view_itin_apply_button_text)
        followUser = findViewById(R.id.follow_user)
        backButton = findViewById(R.id.back)
        // The container id tells the map where to attach, and this activity receives its marker
        // clicks.
        mapManager = MapManager(this, mapContainer.id, this)
        mapManager.createDefaultMap()



        // the time column only follows the main list's scrolling
        timeRecyclerView.setOnTouchListener(object : View.OnTouchListener {
            // Consuming every touch stops the time column from being scrolled by hand, so its
            // offset changes only through the scrollBy calls in the main list's scroll listener.
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return true
            }
        })






        Constants.localIdOrQueryId(intent.getIntExtra(ITEM_ID_TAG, 0), Constants.getAppLinkQueryId(this, "itinerary_id", ItinListingActivity::class.java))
        val uriId = Constants.getAppLinkQueryId(this, "itinerary_id", ItinListingActivity::class.java)



        // The extra is read first and then overridden by a positive app-link id; for example,
        // extra 12 with link id 30 gives 30, while link id 0 keeps 12.
        itinId = intent.getIntExtra(Constants.ITIN_ID_TAG, -1)

        if (uriId > 0) {
            itinId = uriId
        }


        // Keeps the signed-in user's name for the share text, falling back to the R.string.user
        // text when the name is null; a null user leaves the previous value.
        SelfUserRepository.getSelfUser().uiThread().autoDisposable(onDestroyScopeProvide)
                .subscribe { userWithStatus ->
                    if (userWithStatus.user != null) myUserName = userWithStatus.user.name ?: getString(R.string.user)
                }

        otherProfileVm = ViewModelProviders.of(this).get(OtherProfileViewModel::class.java!!)

        setMarginTopForStatusBar(findViewById<ImageView>(R.id.back))
        setMarginTopForStatusBar(findViewById<ImageView>(R.id.activity_view_itin_list_view_button))

        // Each emitted resource that holds a DataUserItin fills the header; any emission without
        // such data hides the apply-tour button and its label.
        vm.initWithItinId(itinId).showBlockLoading(this).autoDisposable(onDestroyScopeProvide).subscribe { dataUserItinResource ->
            if (dataUserItinResource.data != null && dataUserItinResource.data is DataUserItin) {
                if (dataUserItinResource.data!!.item != null) {

                    applyTourButtonText.visibility = View.VISIBLE
                    applyTourButton.visibility = View.VISIBLE
                    // The item id is captured from this emission, so the click opens the item the
                    // itinerary carried at that time.
                    val item_id = dataUserItinResource.data!!.item!!.item_id
                    applyTourButton.setOnClickListener { startItemDetailActivity(item_id) }
                }

                // Points the profile view model at the itinerary's author; getUserOBs and
                // followUser below both act on that user.
                otherProfileVm.init(dataUserItinResource.data!!.userid)

                Glide.with(this).load(dataUserItinResource.data!!.user?.image?.url).into(this.findViewById<CircleImageView>(R.id.user_image))
                this.findViewById<CircleImageView>(R.id.user_image).setOnClickListener { view ->
                    view.context.startOtherUserActivity((dataUserItinResource.data as DataUserItin).userid)
                }
                this.findViewById<TextView>(R.id.user_name).text = dataUserItinResource.data!!.user?.name

                // A "visitor" author gets no follow button and no follow-state subscription.
                if (dataUserItinResource.data!!.user?.type == "visitor") {
                    followUser.visibility = View.INVISIBLE
                } else {
                    followUser.visibility = View.VISIBLE


                    // getUserOBs emits observables, so successOnly and switchMap switch to the
                    // latest user stream. Each user it delivers becomes otherUser and hides the
                    // follow button once it is followed.
                    otherProfileVm.getUserOBs()
                            .successOnly()
                            .switchMap { it }
                            .uiThread()
                            .autoDisposable(onDestroyScopeProvide)
                            .subscribe {
                                otherUser = it
                                if (otherUser!!.stats.has_followed) {
                                    followUser.visibility = View.INVISIBLE
                                } else {
                                    followUser.visibility = View.VISIBLE
                                }
                            }
                }




                findViewById<TextView>(R.id.activity_view_itin_city).text = "${dataUserItinResource.data!!.city?.name?.parse()}・${getString(R.string.title_itin)}"


                // The if/else order sets priority: a location matching several checks counts only
                // under the first, airport before hotel, nightlife, shopping and restaurant, and
                // anything unmatched counts under mountain. For example, days [airport, hotel,
                // museum] and [restaurant] give airport 1, hotel 1, food 1, mountain 1.
                var mountainCount = 0
                var airportCount = 0
                var foodCount = 0
                var hotelCount = 0
                var nightlifeCount = 0
                var shopCount = 0

                for (day in dataUserItinResource.data!!.days) {
                    for (location in day.locations) {
                        if (Checker.isAirport(location.location)) {
                            airportCount++
                        } else if (Checker.isHotel(location.location)) {
                            hotelCount++
                        } else if (Checker.isNightLife(location.location)) {
                            nightlifeCount++
                        } else if (Checker.isShopping(location.location)) {
                            shopCount++
                        } else if (Checker.isResturant(location.location)) {
                            foodCount++
                        } else {
                            mountainCount++
                        }
                    }
                }

                findViewById<TextView>(R.id.textView_mountain).text = mountainCount.toString()
                findViewById<TextView>(R.id.textView_shop).text = shopCount.toString()
                // Nightlife is shown in the drink field and hotels in the bed field.
                findViewById<TextView>(R.id.textView_food).text = foodCount.toString()
                findViewById<TextView>(R.id.textView_drink).text = nightlifeCount.toString()
                findViewById<TextView>(R.id.textView_bed).text = hotelCount.toString()
                findViewById<TextView>(R.id.textView_airport).text = airportCount.toString()


                // The link is built at click time, so it uses whatever myUserName holds then. The
                // itinerary name and user name are URL-encoded as UTF-8, the id goes in raw, and
                // the locale comes from the preference manager.
                shareButton.setOnClickListener {
                    val cityName = (dataUserItinResource.data as DataUserItin).city?.name?.parse() ?: ""
                    val itinName = (dataUserItinResource.data as DataUserItin).name
                    // This local value shadows the activity's itinId field inside the click
                    // handler.
                    val itinId = (dataUserItinResource.data as DataUserItin).itinerary_id
                    val fullUrl = Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_ITINERARY + "?" +
                            Constants.SHARE_LINK_PARAMETER_ITINERARY_ID + "=" + itinId + "&" +
                            Constants.SHARE_LINK_PARAMETER_ITINERARY_NAME + "=" + URLEncoder.encode(itinName, "UTF-8") + "&" +
                            Constants.SHARE_LINK_PARAMETER_USER_NAME + "=" + URLEncoder.encode(myUserName, "UTF-8") + "&" +
                            Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale()

                    this@ViewItinActivity.shareText(getString(R.string.share_text_itin, myUserName, cityName, itinName, fullUrl))
                }


            } else {
                applyTourButtonText.visibility = View.GONE
                applyTourButton.visibility = View.GONE
            }


        }


        // All view-model streams are observed on the UI thread and disposed with the activity's
        // destroy scope.
        vm.getMapMovementObservable().uiThread().autoDisposable(onDestroyScopeProvide).subscribe(::handleMapMovement)
        vm.getDayCountObservable().uiThread().autoDisposable(onDestroyScopeProvide).subscribe {
            setItinDayCount(it)
        }

        // A new day list first refreshes the day cells and then rebuilds the location and time
        // columns from that list.
        vm.getDayListObservable().uiThread().autoDisposable(onDestroyScopeProvide).subscribe {
            dayRecyclerView.notifyAllItemChage()
            setLocationList(it)


        }

        // Forwarding the pixel deltas keeps the non-touchable time column level with the main list
        // as it scrolls.
        mainRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                timeRecyclerView.scrollBy(dx, dy)
            }

        })


        // The label names what the next tap will show: opening the list fragment switches it to
        // the map-view text, and popping the fragment restores the list-view text.
        listModeButton.setOnClickListener {
            if (supportFragmentManager.backStackEntryCount > 0) {  //有destion 代表有fragment 按按钮就是关掉
                listModeButtonText.text = getString(R.string.main_list_view)
                supportFragmentManager.popBackStack()
            } else {
                listModeButtonText.text = getString(R.string.map_view)
                supportFragmentManager.beginTransaction().add(fragmentContainer.id, ViewItinListFragment(), "list").addToBackStack("list").commit()
            }
        }


        // Runs on every layout pass. It pads the map by 66dp at the top and by the detail view's
        // current height at the bottom, so fitted markers stay clear of the panel. It refreshes
        // the list cells only when the visibility differs from the last one seen. Because the
        // tracked value starts at GONE, a first pass with the panel visible also triggers a
        // refresh.
        detailedView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            var lastestVisibility = View.GONE

            override fun onGlobalLayout() {
                val detailViewHeight = detailedView.height
                mapManager.setMapVisiblePadding(0, Util.convertDPtoPX(66, this@ViewItinActivity), 0, detailViewHeight)


                if (lastestVisibility != detailedView.visibility) {
                    mainRecyclerView.notifyAllItemChage()
                    lastestVisibility = detailedView.visibility
                }

            }
        })


        // Taps do nothing until the author has loaded into otherUser or once that user is already
        // followed.
        followUser.setOnClickListener() {
            if (!::otherUser.isInitialized || otherUser.stats.has_followed)
                return@setOnClickListener


            // The button is hidden as soon as the request is loading and shown again on error. A
            // missing-privilege error opens the login suggestion, and any other error shows its
            // message.
            otherProfileVm.followUser()
                    .goToLoginIfNotLoggedin(this@ViewItinActivity)
                    .autoDisposable(onDestroyScopeProvide)
                    .subscribeOnSituation(
                            onLoading = {
                                followUser!!.visibility = View.INVISIBLE

                            },
                            onError = {
                                followUser.visibility = View.VISIBLE
                                if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                                    this.SuggestLoginDialog(it.errorMessage)
                                } else {
                                    showErrorToast(it.errorMessage)
                                }
                            },
                            onSuccess = {
                                showToast(R.string.following)
                            }
                    )
        }

        // Copies the itinerary through the view model behind blocking loading, with the same error
        // routing as the follow action.
        findViewById<ImageView>(R.id.activity_view_itin_copy_button).setOnClickListener {
            vm.cloneItin()
                    .showBlockLoading(this)
                    .subscribeOnSituation(
                            onLoading = {},
                            onError = {
                                if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                                    this.SuggestLoginDialog(it.errorMessage)
                                } else {
                                    showErrorToast(it.errorMessage)
                                }
                            }
                            , onSuccess = {
                        showToast(R.string.clone_itin_success)
                    })


        }


        backButton.setOnClickListener { finish() }



        // Selected state follows the back stack, so it also updates when the fragment is popped by
        // the back key.
        supportFragmentManager.addOnBackStackChangedListener(object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                listModeButton.isSelected = supportFragmentManager.backStackEntryCount > 0
            }

        })
    }

    /**
     * For a DAY movement the map is cleared and every location is added as a marker. Bounds and
     * the main route use only the markers that are not hotels or airports, in list order. The
     * first airport and the first hotel each get a gray line to the marker before them, or to the
     * one after when they come first. For example, [airport, A, B, hotel] draws A to B, airport to
     * A and hotel to B. With only one marker, getOrNull(1) is null and no connector is drawn.
     */
    private fun handleMapMovement(mapMovementClass: MapMovementClass) {
        Log.d("MtaSDK", "got map Movement ${mapMovementClass.ACTION}  ${mapMovementClass.locationList.size}")
        if (mapMovementClass.ACTION == MapMovementClass.MAP_ACTION.DAY) {
            mapManager.clearMap()
            val markers = mapMovementClass.locationList.mapIndexed { index, itinViewData ->
                LocationMarker(itinViewData.location, itinViewData.displayPosition, index)
            }
            mapManager.addlocations(markers)

            val markersOfRegularLocations = markers.filter { !Checker.isHotel(it.location) && !Checker.isAirport(it.location) }

            mapManager.fitBound(markersOfRegularLocations, Util.convertDPtoPX(30, this))

            LocationLine(markersOfRegularLocations).also {
                it.width = Util.convertDPtoPX(3, this)
            }.let {
                mapManager.addLocationLine(it)
            }

            // add gray line to get to and back from airport
            markers.firstOrNull { Checker.isAirport(it.location) }?.let { airportLocation ->
                markers.indexOf(airportLocation).let {
                    (if (it == 0) markers.getOrNull(1) else markers.getOrNull(it - 1))?.let { marker ->
                        LocationLine(listOf(airportLocation, marker)).also {
                            it.width = Util.convertDPtoPX(3, this)
                            it.color = Color.GRAY
                        }.let {
                            mapManager.addLocationLine(it)
                        }
                    }

                }
            }



            // add gray line to get to and back from hotel
            markers.firstOrNull { Checker.isHotel(it.location) }?.let { hotelLocation ->
                markers.indexOf(hotelLocation).let {
                    (if (it == 0) markers.getOrNull(1) else markers.getOrNull(it - 1))?.let { marker ->
                        LocationLine(listOf(hotelLocation, marker)).also {
                            it.width = Util.convertDPtoPX(3, this)
                            it.color = Color.GRAY
                        }.let {
                            mapManager.addLocationLine(it)
                        }
                    }

                }
            }

        }

        // A LOCATION movement zooms to the first entry of its list and expects at least one entry,
        // since first() throws on an empty list.
        if (mapMovementClass.ACTION == MapMovementClass.MAP_ACTION.LOCATION) {
            LocationMarker(mapMovementClass.locationList.first().location).let {
                mapManager.zoomTo(it)
            }

        }

    }

    /**
     * Rebuilds the day cells from scratch, one per index from 0 to count - 1; a count of 0 leaves
     * the list empty.
     */
    private fun setItinDayCount(count: Int) {
        dayRecyclerView.removeAllCells()
        (0 until count).mapTo(ArrayList(count)) {
            ItinViewDayCell(it, vm)
        }.let {
            dayRecyclerView.addCells(it)
        }
    }

    /**
     * Both columns are rebuilt from the same list. The time column skips index 0, so n locations
     * give n - 1 time cells; four locations give time cells for entries 1, 2 and 3, and an empty
     * list empties both.
     */
    private fun setLocationList(locationList: List<ItinViewData>) {
        mainRecyclerView.removeAllCells()




        locationList.map { ItinViewLocationCell(it, this) }.let { mainRecyclerView.addCells(it) }

        timeRecyclerView.removeAllCells()
        locationList.mapIndexedNotNull { index, itinViewData ->
            if (index != 0) {
                ItinViewTimeCell(itinViewData)
            } else null
        }.let { timeRecyclerView.addCells(it) }
    }

    /**
     * Changing the day also closes any open location detail.
     */
    fun setCurrentDay(day: Int) {
        vm.setCurrentDay(day)
        detailedView.closeWithAnimation()
    }

    /**
     * Tapping the location whose detail is already open closes it; any other tap is passed to the
     * view model as the new selection. The cells are then refreshed so each one asks
     * isCurrenlySelected again.
     */
    fun clickOnItinLocation(position: Int) {

        val location = vm.getLocationForCurrentDay(position)
        if (location == vm.latestLocation && detailedView.visibility == View.VISIBLE) { // close detail view
            detailedView.closeWithAnimation()
        } else {
            vm.clickLocationPosition(position)
        }

        // send it again to unbind the view or bind view
        mainRecyclerView.notifyAllItemChage()

    }

    /**
     * Re-reads the author's follow state each time the activity resumes. The previous resume
     * subscription is disposed first, so these subscriptions do not pile up.
     */
    override fun onResume() {

        resumeUserSubscription?.dispose()
        resumeUserSubscription = otherProfileVm.getUserOBs()
                .successOnly()
                .switchMap { it }
                .uiThread()
                .autoDisposable(onDestroyScopeProvide)
                .subscribe {
                    otherUser = it
                    if (otherUser!!.stats.has_followed) {
                        followUser.visibility = View.INVISIBLE
                    } else {
                        followUser.visibility = View.VISIBLE
                    }
                }

        super.onResume()
    }

    /**
     * Back closes the list fragment first and resets the button label as the list button does;
     * only with an empty back stack does it leave the activity.
     */
    override fun onBackPressed() {
        if (supportFragmentManager.backStackEntryCount > 0) {  //有destion 代表有fragment 按按钮就是关掉
            listModeButtonText.text = getString(R.string.main_list_view)
            supportFragmentManager.popBackStack()
        } else {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * Puts the id under ITIN_ID_TAG, the extra that onCreate reads when no positive app-link
         * id is present.
         */
        fun startItinView(context: Context, itinId: Int) {

            Intent(context, ViewItinActivity::class.java).also {
                it.putExtra(Constants.ITIN_ID_TAG, itinId)
                context.startActivity(it)
            }

        }
    }

}
