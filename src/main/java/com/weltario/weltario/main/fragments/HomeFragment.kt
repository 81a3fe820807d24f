/*
 * Builds the home tab: one long scrolling page of sections (banner, shortcut icons, popular
 * searches, a strip of popular cities, itineraries, popular posts, plans, user rankings, weather,
 * exchange rates, cities, groups and coupons), each filled from its own view model or from a JSON
 * file in the raw resources. onCreate reads the hotel-switch argument and obtains the view models.
 * onCreateView inflates the layout and caches the views. onViewCreated then wires the click
 * handlers, parses the bundled JSON lists and subscribes the section streams to the fragment's
 * scope provider. A city picked in the popular strip or in the city dialog flows through
 * switchCity, which stores it in selectedCity and postRepository.cityID, gives its id to the
 * itinerary, plan, weather, group and coupon view models and its currency id to the rate view
 * model. The views and postHelper are lateinit, so switchCity and every listener rely on
 * onViewCreated having run first.
 */
package com.weltario.weltario.main.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.makeramen.roundedimageview.RoundedImageView
import com.weltario.weltario.Constants
import com.weltario.weltario.MainActivity
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.coupon.activities.CouponListingActivity
import com.weltario.weltario.coupon.cells.CouponListCell
import com.weltario.weltario.coupon.data.DataCoupon
import com.weltario.weltario.coupon.viewModels.CouponListingViewModel
import com.weltario.weltario.extension.startCityViewActivity
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.fxRate.activities.FxRateListingActivity
import com.weltario.weltario.fxRate.cells.FxRateCell
import com.weltario.weltario.fxRate.datacalsses.DataFxRate
import com.weltario.weltario.fxRate.viewModels.FxRateListingViewModel
import com.weltario.weltario.group.activities.GroupCreateActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.viewModels.GroupListingViewModel
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.itin.activities.ItinListingActivity
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.viewModels.ItinEntryActivityViewModel
import com.weltario.weltario.main.activities.AddPostActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.activities.QRCodeActivity
import com.weltario.weltario.main.cells.CityCell
import com.weltario.weltario.main.cells.CityPopularCell
import com.weltario.weltario.main.cells.ICityPopular
import com.weltario.weltario.main.cells.PopularSearchCell
import com.weltario.weltario.main.cells.PlanCell
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.cells.TagForItineraryCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUserTopCategory
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataUserTopSubcategory
import com.weltario.weltario.main.data.PopularSearch
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.main.data.TagForItinerary
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.dialog.GeneralDialogFragment
import com.weltario.weltario.otherUser.viewModels.OtherUserListingViewModel
import com.weltario.weltario.plan.activities.PlanDetailActivity
import com.weltario.weltario.plan.activities.PlanListingActivity
import com.weltario.weltario.plan.viewModels.PlanListingViewModel
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.shop.HotelService.HotelServiceActivity
import com.weltario.weltario.shop.ShopActivity
import com.weltario.weltario.user.activities.UserListingActivity
import com.weltario.weltario.user.cell.UserTopCategoryCell
import com.weltario.weltario.user.cell.UserTopSubcategoryCell
import com.weltario.weltario.utility.isNullorEmpty
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CityListingViewModel
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.weather.activities.WeatherDetailActivity
import com.weltario.weltario.weather.activities.WeatherListingActivity
import com.weltario.weltario.weather.cells.WeatherCell
import com.weltario.weltario.weather.data.DataWeather
import com.weltario.weltario.weather.viewModels.WeatherListingViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function

import java.util.LinkedList

/**
 * The fragment is its own ICityPopular, so popular-city cells ask it which chip to highlight, and
 * its own picker listener, so the city dialog reports the confirmed city back through
 * onItemConfirm.
 */
class HomeFragment : BottomNavBarFragment(),
        ICityPopular,
        PickerDialogFragment.PickerDialogFragmentInterface,
        HeaderSearchView.OnSearchListener {

    /**
     * True from construction and again on each onResume, false after onPause; nothing here reads
     * it, so it serves code that holds a reference to this fragment.
     */
    var isVisibleFlag = true
    // Set once the popular post previews have been bound
    @JvmField
    var hasPopularPostBound = false
    /**
     * Written only by switchCity and null until the first switch; the plan, group and coupon
     * "more" buttons and the post "more" listeners pass it on to the activities they open.
     */
    private var selectedCity: DataCity? = null
    /**
     * Kept current by the onResume subscription; the smart hotel shortcut opens
     * HotelServiceActivity when true and QRCodeActivity when false.
     */
    var isCheckIn = false

    /**
     * Taps inside the picker need no action here; the switch happens only when the choice is
     * confirmed in onItemConfirm.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
    }

    override fun onConfrimClick() {
    }

    //Callback for the dialog which enable the city to be switched
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

        // Only a CityLevelCell carries a city, so a confirm with any other cell type returns
        // before anything changes.
        val cell = when (cell) {
            is CityLevelCell -> {
                cell
            }
            else -> {
                return
            }
        }

        //Switch to the selected city
        switchCity(cell.item.city!!)

        // A city already in the strip, matched by city_id, is not added again, so confirming the
        // same city twice still yields one chip.
        val cityFilter = cityPopulars.filter { it.city_id == cell.item.city_id }
        if (cityFilter.isEmpty()) {
            // push puts the city at the head of cityPopulars, the list the duplicate check above
            // reads.
            cityPopulars.push(cell.item.city!!)
            // Built like the cells from the raw JSON in onViewCreated, with the fragment as
            // ICityPopular and a click that calls switchCity.
            val cityPopularCell = CityPopularCell(cell.item.city!!, this)
            cityPopularCell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataCity> {
                override fun onCellClicked(it: DataCity) {
                    switchCity(it)
                }
            })
            // The new chip is inserted at adapter position 1, after the first chip of the strip.
            cityPopularRecyclerView.addCell(1, cityPopularCell)
        }
    }

    /**
     * With no city filter set, the ALL_CITY chip counts as selected; otherwise a chip is selected
     * when its id equals the pool's cityID. Example: cityID null and chip ALL_CITY gives true;
     * cityID "12" and chip "12" gives true; cityID "12" and chip "7" gives false.
     */
    override fun isCitySelected(city_id: String): Boolean {
        return if (postRepository.cityID == null && city_id == CityRepository.ALL_CITY.city_id) {
            true
        } else {
            city_id == postRepository.cityID
        }
    }

    /**
     * Submitting a search does nothing here; taps on the header's text field and search button are
     * wired in onViewCreated to open the city view instead.
     */
    override fun onSearch(text: String) {

    }

    override fun onSearchTextChange(text: String) {
    }


    /**
     * These views are assigned in onCreateView; reading any of them before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var homeNestedScrollView: NestedScrollView
    private lateinit var popularSearchRecyclerView: SimpleRecyclerView
    private lateinit var homeBannerViewPager: ViewPager
    private lateinit var homeItineraryImageView: ImageView
    private lateinit var homePostImageView: ImageView
    private lateinit var homePlanImageView: ImageView
    private lateinit var homeUserImageView: ImageView
    private lateinit var homeShopImageView: ImageView
    private lateinit var homeWeatherImageView: ImageView
    private lateinit var homeFxRateImageView: ImageView
    private lateinit var homeHotelImageView: ImageView
    private lateinit var homeTicketImageView: ImageView
    private lateinit var homeSmartHotelImageView: ImageView
    private lateinit var homeItineraryTextView: TextView
    private lateinit var homePostTextView: TextView
    private lateinit var homePlanTextView: TextView
    private lateinit var homeUserTextView: TextView
    private lateinit var homeShopTextView: TextView
    private lateinit var homeWeatherTextView: TextView
    private lateinit var homeFxRateTextView: TextView
    private lateinit var homeHotelTextView: TextView
    private lateinit var homeTicketTextView: TextView
    private lateinit var homeSmartHotelTextView: TextView
    private lateinit var cityPopularRecyclerView: SimpleRecyclerView
    private lateinit var cityPopularMore: ImageView
    private lateinit var noOfTravelling: TextView
    private lateinit var tagForItineraryRecyclerView: SimpleRecyclerView
    private lateinit var itineraryCell1: View
    private lateinit var itineraryCell2: View
    private lateinit var itineraryCell3: View
    private lateinit var itineraryMore: View
    private lateinit var itineraryCreateNow: ImageView
    private lateinit var homeSectionPost1: ImageView
    private lateinit var homeSectionPost2: ImageView
    private lateinit var homeSectionPost3: ImageView
    private lateinit var homeSectionPost4: ImageView
    private lateinit var homeSectionPost1Name: TextView
    private lateinit var homeSectionPost2Name: TextView
    private lateinit var homeSectionPost3Name: TextView
    private lateinit var homeSectionPost4Name: TextView
    private lateinit var homeSectionPost1Pin: TextView
    private lateinit var homeSectionPost2Pin: TextView
    private lateinit var homeSectionPost3Pin: TextView
    private lateinit var homeSectionPost4Pin: TextView
    private lateinit var popularLocationMore: View

    /**
     * Parsed from the city_popular raw resource on each onViewCreated, which replaces the list, so
     * chips added by onItemConfirm are not kept when the view is created again. A LinkedList so
     * onItemConfirm can push to its front.
     */
    private lateinit var cityPopulars: LinkedList<DataCity>

    /**
     * The next three lists are index-aligned with four slots each: slot i of the image, name and
     * pin lists shows the same post preview.
     */
    private lateinit var homeSectionPosts: List<ImageView>
    private lateinit var homeSectionPostNames: List<TextView>
    private lateinit var homeSectionPostPins: List<TextView>
    private lateinit var homeSectionPlanMore: View
    /**
     * The three plan cells of the layout; PlanObserver shows, hides and binds them.
     */
    private lateinit var plans: List<ConstraintLayout>
    private lateinit var noOfViewing: TextView
    private lateinit var userTopCategoryRV: SimpleRecyclerView
    private lateinit var userTopSubcategoryRV: SimpleRecyclerView
    private lateinit var userTopMore: View
    private lateinit var homeSectionWeatherMore: View
    private lateinit var weatherRecyclerView: SimpleRecyclerView
    private lateinit var homeSectionFxRateMore: View
    private lateinit var fxRates: List<ConstraintLayout>
    private lateinit var cityRecyclerView: SimpleRecyclerView
    private lateinit var groupCreate: View
    private lateinit var groupInfo: View
    private lateinit var groupSectionMore: View
    /**
     * Its size, three, is also the page size passed to groupVm.init.
     */
    lateinit var groupList: List<View>
    /**
     * The three coupon cells, filled by CouponObserver.
     */
    private lateinit var couponList: List<View>
    private lateinit var couponInfo: View
    private lateinit var couponSectionMore: View
    private lateinit var postRecyclerView: SimpleRecyclerView
    private lateinit var homeSectionPostMore: TextView

    /**
     * Built in onViewCreated; the helper holds the city list stream for cityRecyclerView.
     */
    private var cityHelper: RecyclerViewListHelper<DataCity>? = null
    /**
     * Assigned in onViewCreated; switchCity calls resetFirstAddSent on it, so switching before
     * that throws.
     */
    private lateinit var postHelper: RecyclerViewListHelper<Observable<DataPost>>
    /**
     * Built in onViewCreated for the weather list.
     */
    private var weatherHelper: RecyclerViewListHelper<DataWeather>? = null

    /**
     * A new PostDataPool per fragment instance, made in onCreate. Its cityID is the current post
     * filter, and the pool itself is handed to the post detail activity together with a position.
     */
    private lateinit var postRepository: PostDataPool
    private lateinit var itineraryVm: ItinEntryActivityViewModel
    /**
     * Scoped to this fragment through ViewModelProviders in onCreate; onResume maps its user
     * stream to the check-in flag.
     */
    lateinit var userVm: UserViewModel
    private lateinit var planVm: PlanListingViewModel
    private lateinit var userTopVm: OtherUserListingViewModel
    private lateinit var weatherVm: WeatherListingViewModel
    private lateinit var fxRateVm: FxRateListingViewModel
    private lateinit var cityVm: CityListingViewModel
    lateinit var groupVm: GroupListingViewModel
    lateinit var couponVm: CouponListingViewModel

    private lateinit var popularUsers: List<View>

    /**
     * Copied from the arguments in onCreate; when true, onViewCreated starts HotelServiceActivity
     * at its end.
     */
    private var shouldSwitchToHotelFragmentIfAvailable = false

    companion object {
        /**
         * The flag goes into the arguments bundle rather than a field so it survives the fragment
         * being recreated by the system. Defaults to false.
         */
        fun newInstance(shouldSwitchToHotelFragmentIfAvailable: Boolean = false): HomeFragment {
            val f = HomeFragment()
            val bundle = Bundle()
            bundle.putBoolean(Constants.SHOULD_SWITCH_TO_HOTEL_FRAGMENT_IF_AVAILABLE, shouldSwitchToHotelFragmentIfAvailable)
            f.arguments = bundle
            return f
        }
    }


    override fun onCreate(savedInstanceState: Bundle?
    ) {
        super.onCreate(savedInstanceState)
        // A fragment built without newInstance has no arguments; the flag then keeps its false
        // default.
        if (arguments != null) {
            shouldSwitchToHotelFragmentIfAvailable = arguments!!.getBoolean(Constants.SHOULD_SWITCH_TO_HOTEL_FRAGMENT_IF_AVAILABLE, false)
        }

        // Created before onCreateView and onViewCreated, which read it for the post list, the
        // weather shortcut and the city filter.
        postRepository = PostDataPool()

        // of(this) scopes every view model to this fragment: each survives configuration changes
        // but is not shared with the host activity.
        itineraryVm = ViewModelProviders.of(this).get(ItinEntryActivityViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)
        planVm = ViewModelProviders.of(this).get(PlanListingViewModel::class.java)
        userTopVm = ViewModelProviders.of(this).get(OtherUserListingViewModel::class.java)
        weatherVm = ViewModelProviders.of(this).get(WeatherListingViewModel::class.java)
        fxRateVm = ViewModelProviders.of(this).get(FxRateListingViewModel::class.java)
        cityVm = ViewModelProviders.of(this).get(CityListingViewModel::class.java)
        groupVm = ViewModelProviders.of(this).get(GroupListingViewModel::class.java)
        couponVm = ViewModelProviders.of(this).get(CouponListingViewModel::class.java)

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        val view = inflater.inflate(R.layout.fragment_home, container, false)

        popularSearchRecyclerView = view.findViewById(R.id.popular_search_recycler_view)
        homeBannerViewPager = view.findViewById(R.id.home_banner_vp)

        // Drawable ids, one banner page each; BannerAdapter reports as many pages as the list
        // holds, here two.
        val bannerImages = listOf(R.drawable.home_banner_01,R.drawable.home_banner_01)
        homeBannerViewPager.adapter = BannerAdapter(bannerImages)

        homeItineraryImageView = view.findViewById(R.id.home_itinerary)
        homeItineraryTextView = view.findViewById(R.id.home_itinerary_tv)
        homePostImageView = view.findViewById(R.id.home_post)
        homePostTextView = view.findViewById(R.id.home_post_tv)
        homePlanImageView = view.findViewById(R.id.home_plan)
        homePlanTextView = view.findViewById(R.id.home_plan_tv)
        homeUserImageView = view.findViewById(R.id.home_user)
        homeUserTextView = view.findViewById(R.id.home_user_tv)
        homeShopImageView = view.findViewById(R.id.home_shop)
        homeShopTextView = view.findViewById(R.id.home_shop_tv)
        homeWeatherImageView = view.findViewById(R.id.home_weather)
        homeWeatherTextView = view.findViewById(R.id.home_weather_tv)
        homeFxRateImageView = view.findViewById(R.id.home_fx_rate)
        homeFxRateTextView = view.findViewById(R.id.home_fx_rate_tv)
        homeHotelImageView = view.findViewById(R.id.home_hotel)
        homeHotelTextView = view.findViewById(R.id.home_hotel_tv)
        homeTicketImageView = view.findViewById(R.id.home_ticket)
        homeTicketTextView = view.findViewById(R.id.home_ticket_tv)
        homeSmartHotelImageView = view.findViewById(R.id.home_smart_hotel)
        homeSmartHotelTextView = view.findViewById(R.id.home_smart_hotel_tv)
        cityPopularRecyclerView = view.findViewById(R.id.city_popular_recycler_view)
        cityPopularMore = view.findViewById(R.id.city_popular_more)
        homeNestedScrollView = view.findViewById(R.id.home_nsv)
        noOfTravelling = view.findViewById(R.id.home_section_itinerary_travelling)
        tagForItineraryRecyclerView = view.findViewById(R.id.tag_for_itinerary_recycler_view)
        itineraryCell1 = view.findViewById(R.id.itinerary_cell1)
        itineraryCell2 = view.findViewById(R.id.itinerary_cell2)
        itineraryCell3 = view.findViewById(R.id.itinerary_cell3)
        itineraryMore = view.findViewById(R.id.itinerary_more)
        itineraryCreateNow = view.findViewById(R.id.itinerary_create_now)
        val homeSectionPopularLocationPinToCreateItineraryButton = view.findViewById<TextView>(R.id.home_section_popular_location_pin_create_itinerary)
        // Opens the info dialog about pinning posts to build an itinerary, shown under the tag
        // "general_dialog".
        homeSectionPopularLocationPinToCreateItineraryButton.setOnClickListener {
            GeneralDialogFragment.newInstance(getString(R.string.pin_to_create_itinerary), getString(R.string.pin_to_create_itinerary_detail), R.drawable.pin_to_itinerary).show(requireFragmentManager(), "general_dialog")
        }
        val homeSectionPopularLocationPinToCreateItineraryInfoButton = view.findViewById<TextView>(R.id.home_section_popular_location_pin_create_itinerary_info)
        // Opens the same dialog as the button above it.
        homeSectionPopularLocationPinToCreateItineraryInfoButton.setOnClickListener {
            GeneralDialogFragment.newInstance(getString(R.string.pin_to_create_itinerary), getString(R.string.pin_to_create_itinerary_detail), R.drawable.pin_to_itinerary).show(requireFragmentManager(), "general_dialog")
        }

        homeSectionPost1 = view.findViewById(R.id.home_section_popular_location_1)
        homeSectionPost1Name = view.findViewById(R.id.home_section_popular_location_1_location_name)
        homeSectionPost1Pin = view.findViewById(R.id.home_section_popular_location_1_no_of_pin)
        homeSectionPost2 = view.findViewById(R.id.home_section_popular_location_2)
        homeSectionPost2Name = view.findViewById(R.id.home_section_popular_location_2_location_name)
        homeSectionPost2Pin = view.findViewById(R.id.home_section_popular_location_2_no_of_pin)
        homeSectionPost3 = view.findViewById(R.id.home_section_popular_location_3)
        homeSectionPost3Name = view.findViewById(R.id.home_section_popular_location_3_location_name)
        homeSectionPost3Pin = view.findViewById(R.id.home_section_popular_location_3_no_of_pin)
        homeSectionPost4 = view.findViewById(R.id.home_section_popular_location_4)
        homeSectionPost4Name = view.findViewById(R.id.home_section_popular_location_4_location_name)
        homeSectionPost4Pin = view.findViewById(R.id.home_section_popular_location_4_no_of_pin)
        // Collected into lists so the preview binding in PopularPostsHelper can address slot i by
        // index.
        homeSectionPosts = listOf(homeSectionPost1, homeSectionPost2, homeSectionPost3, homeSectionPost4)
        homeSectionPostNames = listOf(homeSectionPost1Name, homeSectionPost2Name, homeSectionPost3Name, homeSectionPost4Name)
        homeSectionPostPins = listOf(homeSectionPost1Pin, homeSectionPost2Pin, homeSectionPost3Pin, homeSectionPost4Pin)
        popularLocationMore = view.findViewById<View>(R.id.popular_location_show_more)
        homeSectionPlanMore = view.findViewById<View>(R.id.home_section_plan_more)
        // The types of the three plan cells are inferred from the plans field, so each id must
        // resolve to a ConstraintLayout.
        plans = listOf(view.findViewById(R.id.plan_cell_1), view.findViewById(R.id.plan_cell_2), view.findViewById(R.id.plan_cell_3))
        noOfViewing = view.findViewById(R.id.home_section_user_viewing)
        userTopCategoryRV = view.findViewById(R.id.user_top_category_recycler_view)
        userTopSubcategoryRV = view.findViewById(R.id.user_top_subcategory_recycler_view)
        userTopMore = view.findViewById<View>(R.id.user_top_show_more)
        homeSectionWeatherMore = view.findViewById<View>(R.id.home_section_weather_more)
        weatherRecyclerView = view.findViewById(R.id.weather_recycler_view)
        homeSectionFxRateMore = view.findViewById<View>(R.id.home_section_fx_rate_more)
        // Three rate cells filled by FxRateObserver; like the plan cells, each must be a
        // ConstraintLayout.
        fxRates = listOf(view.findViewById(R.id.fx_rate_cell_1), view.findViewById(R.id.fx_rate_cell_2), view.findViewById(R.id.fx_rate_cell_3))
        cityRecyclerView = view.findViewById(R.id.city_recycler_view)
        groupCreate = view.findViewById<View>(R.id.home_group_create)
        groupList = listOf(view.findViewById<View>(R.id.group_list_cell_1),
                view.findViewById<View>(R.id.group_list_cell_2),
                view.findViewById<View>(R.id.group_list_cell_3))
        groupInfo = view.findViewById<View>(R.id.home_section_group_info)
        groupSectionMore = view.findViewById<View>(R.id.group_section_show_more)

        couponList = listOf(view.findViewById<View>(R.id.coupon_list_cell_1),
                view.findViewById<View>(R.id.coupon_list_cell_2),
                view.findViewById<View>(R.id.coupon_list_cell_3))
        couponInfo = view.findViewById<View>(R.id.home_section_coupon_info)
        couponSectionMore = view.findViewById<View>(R.id.coupon_section_show_more)

        homeSectionPostMore = view.findViewById<TextView>(R.id.home_section_post_more)
        postRecyclerView = view.findViewById(R.id.home_fragment_recycler_view)
        // navBar is inherited from BottomNavBarFragment. Inside MainActivity it is initialised
        // with index 0 for this tab; under any other host it is hidden.
        this.navBar = view.findViewById(R.id.navigation_bar)
        if (context is MainActivity) {
            (context as MainActivity).initFragmentNavBar(navBar, 0)
        } else {
            navBar.visibility = View.GONE
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The post list is driven by the pool's data stream; each emitted item is itself an
        // Observable of one post, turned into a PostsCell by getCellFromData.
        postHelper = PopularPostsHelper(
                postRecyclerView,
                postRepository.dataObservalbe,
                scopeProvider,
                false)
        // Infinite scroll: diff is how many pixels of the last child remain below the viewport.
        // Example: child bottom 3000, view height 1800, scrollY 1195 gives diff 5, which is at
        // most 10, so the next page is requested. Each scroll event within those 10 pixels calls
        // getMore again.
        homeNestedScrollView.setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { _, _, _, _, _ ->
            val view = homeNestedScrollView.getChildAt(homeNestedScrollView.childCount - 1)
            val diff = view.bottom - (homeNestedScrollView.height + homeNestedScrollView.scrollY)
            if (diff <= 10) {
                postRepository.getMore()
            }
        })

        // The whole raw JSON file is read into a string and the reader closed by use; context!!
        // throws if the fragment is not attached.
        val popularSearchJson = context!!.resources.openRawResource(R.raw.popular_search).bufferedReader().use { it.readText() }
        // The TypeToken subclass keeps the generic List<PopularSearch> type, which Gson needs to
        // build PopularSearch elements.
        val popularSearchList = Gson().fromJson<List<PopularSearch>>(popularSearchJson, popularSearchesType().type)
        for (popularSearch in popularSearchList) {
            val cell = PopularSearchCell(popularSearch)
            cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<PopularSearch> {
                override fun onCellClicked(it: PopularSearch) {
                    // The page field of the JSON entry picks the destination; "user", "shop" and
                    // any other value do nothing on click.
                    when (it.page) {
                        "post" -> {
                            (context ?: return).startCityViewActivity(it.city)
                        }
                        "fx_rate" -> {
                            val intent = Intent(requireActivity(), FxRateListingActivity::class.java)
                            // With a currency id the rate listing opens on that currency; without
                            // it the listing opens unfiltered.
                            if (it.currency_id != null) {
                                intent.putExtra(Constants.CURRENCY_ID_TAG, it.currency_id)
                            }
                            startActivity(intent)
                        }
                        "user" -> {

                        }
                        "plan" -> {
                            // When the search names a city id, the city object is passed as the
                            // CITY_TAG extra.
                            val intent = Intent(requireActivity(), PlanListingActivity::class.java)
                            if (it.city_id != null) {
                                intent.putExtra(Constants.CITY_TAG, it.city)
                            }
                            startActivity(intent)
                        }
                        "itinerary" -> {

                            // A concrete itinerary id wins and opens that itinerary; otherwise the
                            // listing opens, filtered by city and tag when they are given.
                            if (it.itinerary_id != null) {
                                ViewItinActivity.startItinView(requireActivity(), it.itinerary_id)
                            } else {
                                val intent = Intent(requireActivity(), ItinListingActivity::class.java)
                                if (it.city_id != null) {
                                    intent.putExtra(Constants.CITY_TAG, it.city)
                                }
                                if (it.itinerary_tag_id != null) {
                                    // The tag id is converted to an Int for the extra.
                                    intent.putExtra(Constants.ITIN_TAG_ID_TAG, it.itinerary_tag_id!!.toInt())
                                }
                                startActivity(intent)
                            }

                        }
                        "weather" -> {
                            // Weather detail for the search's city id when it has one.
                            val intent = Intent(requireActivity(), WeatherDetailActivity::class.java)
                            if (it.city_id != null) {
                                intent.putExtra(Constants.CITY_ID_TAG, it.city_id)
                            }
                            startActivity(intent)
                        }
                        "shop" -> {

                        }
                    }
                }

            })
            popularSearchRecyclerView.addCell(cell)
        }

        // The header's text field and search button both open the city view the same way, with no
        // city and true as the second argument.
        requireView().findViewById<HeaderSearchView>(R.id.header_search_view).setSearchTextViewOnClickListener(View.OnClickListener {
            (context ?: return@OnClickListener).startCityViewActivity(null, true)
        })
        requireView().findViewById<HeaderSearchView>(R.id.header_search_view).setSearchButtonOnClickListener(View.OnClickListener {
            (context ?: return@OnClickListener).startCityViewActivity(null, true)
        })
        // The header's action icon, drawn as a camera two lines below, starts AddPostActivity.
        requireView().findViewById<HeaderSearchView>(R.id.header_search_view).actionIcon.setOnClickListener {
            startActivity(Intent(context, AddPostActivity::class.java))
        }
        requireView().findViewById<HeaderSearchView>(R.id.header_search_view).setActionIconImage(R.drawable.ic_camera)

        // The itinerary shortcut moves the bottom bar to item 2, the same tab the itinerary "more"
        // button opens.
        homeItineraryImageView.setOnClickListener { navBar.setCurrentItem(2) }
        homeItineraryTextView.setOnClickListener { navBar.setCurrentItem(2) }
        // Opens the city view with its default arguments; dropped when detached.
        homePostImageView.setOnClickListener { (context ?: return@setOnClickListener).startCityViewActivity() }
        homePostTextView.setOnClickListener { (context ?: return@setOnClickListener).startCityViewActivity() }
        homePlanImageView.setOnClickListener { startActivity(Intent(context, PlanListingActivity::class.java)) }
        homePlanTextView.setOnClickListener { startActivity(Intent(context, PlanListingActivity::class.java)) }
        homeUserImageView.setOnClickListener { startActivity(Intent(context, UserListingActivity::class.java)) }
        homeUserTextView.setOnClickListener { startActivity(Intent(context, UserListingActivity::class.java)) }
        homeShopImageView.setOnClickListener {
            val activity = context
            // While MainActivity shows its nav bar, the shop opens in place as tab 3. Otherwise
            // ShopActivity is started.
            if (activity is MainActivity && activity.navBarIsShowing()) {
                activity.setNavigationSelectedItem(3)
                activity.showFragment(3)
            } else {
                startActivity(Intent(context, ShopActivity::class.java))
            }
        }
        // Same behaviour as the shop icon above.
        homeShopTextView.setOnClickListener {
            val activity = context
            if (activity is MainActivity && activity.navBarIsShowing()) {
                activity.setNavigationSelectedItem(3)
                activity.showFragment(3)
            } else {
                startActivity(Intent(context, ShopActivity::class.java))
            }
        }
        // Passes the current post filter as the city id, which is null until a city is picked.
        homeWeatherImageView.setOnClickListener { startActivity(Intent(context, WeatherListingActivity::class.java).putExtra(Constants.CITY_ID_TAG, postRepository.cityID)) }
        homeWeatherTextView.setOnClickListener { startActivity(Intent(context, WeatherListingActivity::class.java).putExtra(Constants.CITY_ID_TAG, postRepository.cityID)) }
        homeFxRateImageView.setOnClickListener { startActivity(Intent(context, FxRateListingActivity::class.java)) }
        homeFxRateTextView.setOnClickListener { startActivity(Intent(context, FxRateListingActivity::class.java)) }
        // The hotel shortcut opens the group listing and the ticket shortcut opens the coupon
        // listing.
        homeHotelImageView.setOnClickListener { startActivity(Intent(context, GroupListingActivity::class.java)) }
        homeHotelTextView.setOnClickListener { startActivity(Intent(context, GroupListingActivity::class.java)) }
        homeTicketImageView.setOnClickListener { startActivity(Intent(context, CouponListingActivity::class.java)) }
        homeTicketTextView.setOnClickListener { startActivity(Intent(context, CouponListingActivity::class.java)) }
        // isCheckIn is the value last delivered by the onResume subscription: checked-in users get
        // the hotel service screen, others the QR code screen.
        homeSmartHotelImageView.setOnClickListener {
            if (isCheckIn)
                startActivity(Intent(context, HotelServiceActivity::class.java))
            else
                startActivity(Intent(context, QRCodeActivity::class.java))
        }
        homeSmartHotelTextView.setOnClickListener {
            if (isCheckIn)
                startActivity(Intent(context, HotelServiceActivity::class.java))
            else
                startActivity(Intent(context, QRCodeActivity::class.java))
        }

        val cityPopularJson = context!!.resources.openRawResource(R.raw.city_popular).bufferedReader().use { it.readText() }
        // CityListTypeToken makes Gson build a LinkedList, which the cityPopulars field requires.
        cityPopulars = Gson().fromJson(cityPopularJson, CityListTypeToken().type)
        // Every chip from the JSON switches the city when tapped and asks this fragment whether it
        // is selected.
        for (cityPopular in cityPopulars) {
            val cell = CityPopularCell(cityPopular, this)
            cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataCity> {
                override fun onCellClicked(it: DataCity) {
                    switchCity(it)
                }
            })
            cityPopularRecyclerView.addCell(cell)
        }

        // NewCitySelectFragment() runs the object's invoke, so each tap creates a new
        // CitySelectFragment; the current cityID goes to the dialog, and the dialog's tag is the
        // simple class name of CitySelectDialogTag. fragmentManager!! throws if the fragment is
        // detached.
        cityPopularMore.setOnClickListener {
            val cs = NewCitySelectFragment()
            cs.setPickerDialogFragmentInterface(this)
            cs.selectedCityID = postRepository.cityID
            cs.show(fragmentManager!!, CitySelectDialogTag.javaClass.simpleName)
        }

        // Fills the "people travelling" counter; results without data leave the previous text in
        // place, and the subscription ends with the fragment's scope.
        MainRepository.getCounterTravelling().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(Consumer { resource ->
            if (resource.data != null) {
                this.noOfTravelling.text = getString(R.string.no_of_person_travelling, resource.data!!.travelling)
            }
        })

        val itineraryTagJson = context!!.resources.openRawResource(R.raw.tag_for_itinerary).bufferedReader().use { it.readText() }
        val itineraryTagList = Gson().fromJson<List<TagForItinerary>>(itineraryTagJson, TagsForItineraryType().type)
        for (itineraryTag in itineraryTagList) {
            val cellCallback = object : TagForItineraryCell.TagForItineraryCellCallback {
                // Tag id 0 counts as selected while no tag filter is set; otherwise ids are
                // compared as strings because the view model stores the id as a String. Example:
                // stored "5" and tag 5 gives true.
                override fun isTagSelected(tagForItineraryId: Int): Boolean {
                    return if (itineraryVm.tagForItineraryId == null && tagForItineraryId == 0) {
                        true
                    } else {
                        itineraryVm.tagForItineraryId == tagForItineraryId.toString()
                    }
                }

            }
            val cell = TagForItineraryCell(itineraryTag)
            cell.setTagForItineraryCellCallback(cellCallback)
            cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<TagForItinerary> {
                override fun onCellClicked(it: TagForItinerary) {
                    // A positive id becomes the filter; 0 or a negative id clears it. The list is
                    // reloaded and every tag cell redrawn so only the new selection is
                    // highlighted.
                    itineraryVm.tagForItineraryId = if (it.id > 0) {
                        it.id.toString()
                    } else {
                        null
                    }
                    loadItinerary()
                    tagForItineraryRecyclerView.notifyAllItemChage()
                }
            })
            tagForItineraryRecyclerView.addCell(cell)
        }
        // Set before the first loadItinerary, which fills the three itinerary cells.
        itineraryVm.setHit(3)
        loadItinerary()
        itineraryMore.setOnClickListener {

            val activity = context
            // While MainActivity shows its nav bar, itineraries open in place as tab 2. Otherwise
            // ItinListingActivity is started.
            if (activity is MainActivity && activity.navBarIsShowing()) {
                activity.setNavigationSelectedItem(2)
                activity.showFragment(2)
            } else {
                startActivity(Intent(context, ItinListingActivity::class.java))
            }
        }
        // Visitors who already have two or more itineraries get the login suggestion instead of
        // the editor.
        itineraryCreateNow.setOnClickListener {
            if (SelfUserRepository.getUserType() == SelfUser.USER_TYPE.VISITOR) {
                try {
                    // blockingFirst waits on the calling thread, here the main thread, until the
                    // self user emits; user!! throws when it is null.
                    val user = SelfUserRepository
                            .getSelfUser()
                            .blockingFirst()
                            .user!!
                    if (user.stats.itineraries >= 2) {
                        (context
                                ?: return@setOnClickListener).SuggestLoginDialog(getString(R.string.itin_visitor_max_number_reach))
                        return@setOnClickListener
                    }
                } catch (e: Exception) {
                    // Any exception while reading the user, including a null user, is printed and
                    // the editor still opens below.
                    e.printStackTrace()
                }
            }

            startActivity(Intent(requireActivity(), EditItinActivity::class.java))
        }

        // The selected city is passed only while a city filter is set on the post pool.
        homeSectionPlanMore.setOnClickListener {
            val intent = Intent(requireActivity(), PlanListingActivity::class.java)
            if (postRepository.cityID != null) {
                intent.putExtra(Constants.CITY_TAG, selectedCity)
            }
            startActivity(intent)
        }
        // The plan view model starts with no city and three as the second argument, matching the
        // three plan cells.
        planVm.init(null, 3, false, false)
        // Each list event goes to PlanObserver, which shows and binds up to three plans.
        planVm.getPlanObs().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(PlanObserver(this))

        // Same pattern as the travelling counter, for the "people viewing" text.
        MainRepository.getCounterViewing().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe(Consumer { resource ->
                    if (resource.data != null) {
                        noOfViewing.text = getString(R.string.no_of_person_viewing, resource.data!!.viewing)
                    }
                })

        // The listener reads selectedCity at click time, so later city switches apply without
        // setting it again.
        popularLocationMore.setOnClickListener(PopularLocationMoreListener)

        val userTopCategoryJson = context!!.resources.openRawResource(R.raw.user_top_categories).bufferedReader().use { it.readText() }
        // A MutableList because UserTopCategoriesType asks Gson for one.
        val userTopList = Gson().fromJson<MutableList<DataUserTopCategory>>(userTopCategoryJson, UserTopCategoriesType().type)
        for (userTop in userTopList) {
            val cellCallback = object : UserTopCategoryCell.UserTopCategoryCellCallback {
                override fun isTagSelected(userTopCategoryId: Int): Boolean {
                    // A category cell is highlighted when its id equals the view model's current
                    // category id.
                    return userTopVm.getUserTopCategoryId() == userTopCategoryId
                }
            }
            val cell = UserTopCategoryCell(userTop)
            cell.setUserTopCategoryCellCallback(cellCallback)
            cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataUserTopCategory> {
                override fun onCellClicked(it: DataUserTopCategory) {
                    // Stores the new category and redraws every category cell so the highlight
                    // moves.
                    userTopVm.setUserTopCategoryId(it.id)
                    userTopCategoryRV.notifyAllItemChage()
                }
            })
            userTopCategoryRV.addCell(cell)
        }
        // Called before the subcategory stream is read by the helper below.
        userTopVm.init(1)
        // The helper is not stored in any field; onGetMore pages through the view model and each
        // item becomes a UserTopSubcategoryCell.
        object : RecyclerViewListHelper<DataUserTopSubcategory>(userTopSubcategoryRV, userTopVm.getOtherUserObs(), scopeProvider) {
            override fun onGetMore() {
                userTopVm.getMore()
            }

            override fun getCellFromData(data: DataUserTopSubcategory, postition: Int): SimpleCell<*, *> {
                return UserTopSubcategoryCell(data)
            }
        }
        userTopMore.setOnClickListener({
            startActivity(Intent(requireActivity(), UserListingActivity::class.java))
        })

        homeSectionWeatherMore.setOnClickListener {
            startActivity(Intent(requireActivity(), WeatherListingActivity::class.java))
        }
        // init runs before weatherObs is read to build the helper.
        weatherVm.init()
        weatherHelper = WeatherListHelper(weatherRecyclerView, weatherVm.weatherObs, scopeProvider)


        homeSectionFxRateMore.setOnClickListener {
            startActivity(Intent(requireActivity(), FxRateListingActivity::class.java))
        }
        // Rates are listed against the preferred currency from the app preferences, with three as
        // the second argument to match the three rate cells.
        fxRateVm.init(WeltarioPreferenceManager.activeCurrencyCode, 3)
        fxRateVm.getFxRateObs().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(FxRateObserver(this))

        cityVm.init()
        // As with weather, init runs before cityObs is handed to the helper.
        cityHelper = CityListHelper(cityRecyclerView, cityVm.cityObs, scopeProvider)

        groupInfo.setOnClickListener {
            GeneralDialogFragment.newInstance(getString(R.string.group_function_info), getString(R.string.group_function_info_detail), R.drawable.group_function_info).show(requireFragmentManager(), "general_dialog")
        }
        // Started through the host with request code 400, the code onActivityResult answers with a
        // group reload. The cast throws under any host other than MainActivity.
        groupCreate.setOnClickListener {
            (context as MainActivity).startActivityForResult(Intent(context, GroupCreateActivity::class.java), 400)
        }
        // The button inside the create cell does the same as tapping the cell.
        groupCreate.findViewById<Button>(R.id.button).setOnClickListener {
            (context as MainActivity).startActivityForResult(Intent(context, GroupCreateActivity::class.java), 400)
        }

        // blockingFirst waits on the main thread for the self user; a null user or image leaves a
        // null url for Glide.
        var img = SelfUserRepository.getSelfUser().blockingFirst().user?.image?.url
        Glide.with(requireActivity()).load(img).into(groupCreate.findViewById<ImageView>(R.id.image))
        // groupList.size is three, so the group section asks for as many groups as it has cells.
        groupVm.init(null, groupList.size, 0)
        groupVm.getGroupObs().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(GroupListConsumer(this))
        groupSectionMore.setOnClickListener {
            val intent = Intent(requireActivity(), GroupListingActivity::class.java)
            // The selected city is passed only while the group view model has a city id.
            if (groupVm.getCityId() != null) {
                intent.putExtra(Constants.CITY_TAG, selectedCity)
            }
            startActivity(intent)
        }

        couponInfo.setOnClickListener {
            GeneralDialogFragment.newInstance(getString(R.string.coupon_obtain_info_title), getString(R.string.coupon_obtain_info_detail), R.drawable.coupon_info).show(requireFragmentManager(), "general_dialog")
        }

        // Coupons start with no city, three as the second argument and false as the third.
        couponVm.init(null, 3, false)
        couponVm.getCouponObs().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe(CouponObserver(this))
        couponSectionMore.setOnClickListener {
            val intent = Intent(requireActivity(), CouponListingActivity::class.java)
            // Same rule as the group "more" button, based on the coupon view model's city id.
            if (couponVm.getCityId() != null) {
                intent.putExtra(Constants.CITY_TAG, selectedCity)
            }
            startActivity(intent)
        }

        // The same listener instance as popularLocationMore.
        homeSectionPostMore.setOnClickListener(HomeSectionPostMoreListener)
        // Loads the first page of posts; later pages come from the scroll listener above.
        postRepository.getMore()
        // Checked on each onViewCreated, so with the flag set the hotel service screen opens again
        // every time the view is created.
        if(shouldSwitchToHotelFragmentIfAvailable){
            startActivity(Intent(context, HotelServiceActivity::class.java))
        }

    }

    /**
     * Points every city-aware part of the page at the new city. The post helper's first-add state
     * and hasPopularPostBound are reset so the next batch of posts fills the preview tiles again
     * for the new city.
     */
    private fun switchCity(city: DataCity) {
        selectedCity = city
        postHelper.resetFirstAddSent()
        hasPopularPostBound = false

        postRepository.cityID = city.city_id

        // The itinerary view model gets the city before loadItinerary runs three lines below, so
        // the reload uses it.
        itineraryVm.init(city.city_id)
        planVm.setCityId(city.city_id)
        weatherVm.setCityId(city.city_id)
        // The rate section follows the city's currency, not the city id.
        fxRateVm.setCurrencyId(city.currency.id)
        loadItinerary()
        // Redraws the chips so isCitySelected moves the highlight to the new city.
        cityPopularRecyclerView.notifyAllItemChage()

        groupVm.setCityId(city.city_id)
        couponVm.setCityId(city.city_id)
    }

    /**
     * Each call subscribes again to the next itinerary page, shows a blocking loader over the
     * activity and passes only successful results to ItinerariesLoaded; the subscription ends with
     * the fragment's scope.
     */
    private fun loadItinerary() {

        itineraryVm.getOthersItinMore().uiThread().showBlockLoading(requireActivity())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeSuccess(ItinerariesLoaded(this))

    }

    /**
     * The flag and the subscription below are set before super.onResume, which runs last.
     */
    override fun onResume() {
        isVisibleFlag = true

        // HasHotelServiceCheckIn maps each user emission to whether the user has a hotel check-in.
        val userProfileDisposable = userVm.getUserObs().map(HasHotelServiceCheckIn).distinctUntilChanged()
        // distinctUntilChanged drops only repeats in a row, so every change of the check-in state
        // reaches isCheckIn. Each onResume subscribes again, and the activity's pause provider ends that
        // subscription, so only one is live at a time. The cast throws if the host isn't a
        // LanguageSupportActivity.
        userProfileDisposable.uiThread().`as`(AutoDispose.autoDisposable((context as LanguageSupportActivity).onPauseProvider)).subscribe(object : Consumer<Boolean> {
            // Stores the flag the smart hotel shortcuts read at click time.
            override fun accept(it: Boolean) {
                isCheckIn = it
            }

        })

        // The header reloads the user profile on each resume; the cast throws if the host is not a
        // LanguageSupportActivity.
        val headerSearchView = requireView().findViewById<HeaderSearchView>(R.id.header_search_view)
        headerSearchView.loadUserProfile(context as LanguageSupportActivity)
        super.onResume()

    }

    override fun onPause() {
        super.onPause()
        isVisibleFlag = false
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Each page is a new full-size ImageView, created on demand and removed when the pager drops
     * it. A null list means zero pages.
     */
    class BannerAdapter(val image: List<Int>?) : PagerAdapter() {
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // instantiateItem returns the ImageView itself as the page key, so a view matches a
            // page only when it is that same object.
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The safe cast yields null for a key that is not a View, and nothing is removed then.
            container.removeView(`object` as? View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val imageView = ImageView(container.context)
            imageView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            imageView.scaleType = ImageView.ScaleType.CENTER_CROP
            Glide.with(container.context)
                    .load(image?.getOrNull(position))
                    .into(imageView)
            container.addView(imageView)
            return imageView
        }

        override fun getCount(): Int {
            return image?.size ?: 0
        }
    }

    /**
     * Only RESULT_OK results matter: request 100 reloads the coupons, request 400, used by the
     * group create buttons, reloads the groups, and any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                100 -> {
                    couponVm.reload()
                }
                400 -> {
                    groupVm.reload()
                }
            }
        }
    }

    /**
     * Turns each post stream from the pool into a PostsCell tied to the fragment's lifecycle, and
     * fills the four preview tiles once per city.
     */
    private inner class PopularPostsHelper(
        view: SimpleRecyclerView,
        observable: Observable<EventWithPayload<Observable<DataPost>>>,
        provider: AndroidLifecycleScopeProvider,
        option: Boolean
    ) : RecyclerViewListHelper<Observable<DataPost>>(view, observable, provider, option) {

        /**
         * Tapping a cell opens the post detail with the pool and this cell's position, so the
         * detail screen reads from the same loaded data.
         */
        override fun getCellFromData(data: Observable<DataPost>, position: Int): SimpleCell<*, *> {
            val cell = PostsCell(data, this@HomeFragment.lifecycle)
            cell.setOnCellClickListener {
                this@HomeFragment.context?.startPostDetailActivity(postRepository, position)
            }
            return cell
        }

        /**
         * Runs after a batch of cells is added. The flag is set before the asynchronous binds
         * start, so later batches for the same city do not bind the tiles again; switchCity clears
         * it.
         */
        override fun cellsAdded() {
            super.cellsAdded()
            if (!hasPopularPostBound && postRepository.loadedData.isNotEmpty()) {
                hasPopularPostBound = true
                // Bind the first four loaded posts to the home section previews
                for (i in 0 until 4) {
                    // getOrNull skips indexes past the end of the loaded data.
                    if (postRepository.loadedData.getOrNull(i) != null) {
                        postRepository.loadedData[i].uiThread()
                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                            .subscribe { post ->
                                if (post.video != null) {
                                    Glide.with(this@HomeFragment.context as LanguageSupportActivity)
                                        .load(post.video.attributes?.thumbnail)
                                        .into(homeSectionPosts[i])
                                } else if (!post.images.isNullorEmpty()) {
                                    Glide.with(this@HomeFragment.context as LanguageSupportActivity)
                                        .load(
                                            post.images?.first()?.url
                                        )
                                        .into(homeSectionPosts[i])
                                }

                                // Tile i opens the detail at pool position i, matching the post
                                // bound into it.
                                homeSectionPosts[i].setOnClickListener {
                                    it.context.startPostDetailActivity(postRepository, i)
                                }

                                homeSectionPostNames[i].text = post.location.name.parse()
                                // The tile shows the post's pin count.
                                homeSectionPostPins[i].text = post.stats.pins.toString()
                            }
                    }
                }
            }
        }

        /**
         * Paging for this list is started by the scroll listener in onViewCreated, not by the
         * helper.
         */
        override fun onGetMore() {}
    }

    /**
     * Keeps the whole event payload and reads the plan id at click time from position index of its
     * list.
     */
    private inner class PlanClickListener(
        private val payload: EventWithPayload<DataPlan>,
        private val index: Int
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            startActivity(
                Intent(requireActivity(), PlanDetailActivity::class.java).putExtra(
                    Constants.PLAN_ID_TAG,
                    payload.p[index].plan_id
                )
            )
        }
    }

    /**
     * Fills the itinerary cells from a page of results, in order: result i goes into cell i, so a
     * page is expected to hold at most three results.
     */
    private inner class ItinerariesLoaded(
        private val fragment: HomeFragment
    ) : (ReturnQuery<DataUserItin>) -> Unit {
        override fun invoke(query: ReturnQuery<DataUserItin>) {
            val itineraryCells = listOf(
                fragment.itineraryCell1,
                fragment.itineraryCell2,
                fragment.itineraryCell3
            )
            query.results.forEachIndexed { index, itinerary ->
                val view = itineraryCells[index]
                // Made visible again here because an earlier, shorter page may have hidden this
                // cell.
                view.visibility = View.VISIBLE

                view.findViewById<TextView>(R.id.name).isSelected = true
                view.findViewById<TextView>(R.id.name).text = itinerary.name
                view.findViewById<TextView>(R.id.name).setBackgroundResource(
                    when (index) {
                        0 -> R.drawable.home_itinerary_cell_name_bg_gold
                        1 -> R.drawable.home_itinerary_cell_name_bg_silver
                        2 -> R.drawable.home_itinerary_cell_name_bg_bronze
                        else -> R.drawable.home_itinerary_cell_name_bg_gold
                    }
                )
                val t = view.findViewById<TextView>(R.id.number_of_recommend)
                // Shows the like count through the number_of_recommend string; null when detached.
                t.text = context?.getString(
                    R.string.number_of_recommend,
                    itinerary.stats.likes
                )

                // The itinerary's cover image is used when it has a url; otherwise the image of
                // its city.
                if (itinerary.cover_image?.url != null) {
                    Glide.with(fragment)
                        .load(itinerary.cover_image.url)
                        .into(view.findViewById<RoundedImageView>(R.id.image))
                } else {
                    Glide.with(fragment)
                        .load(itinerary.city?.image?.url)
                        .into(view.findViewById<RoundedImageView>(R.id.image))
                }

                // Opens the itinerary; the cast throws if the host is not a
                // LanguageSupportActivity.
                view.setOnClickListener {
                    ViewItinActivity.startItinView(
                        context as LanguageSupportActivity,
                        itinerary.id
                    )
                }
            }
            // Example: three results show the "more" button; two hide it and cell 3; one also
            // hides cell 2; none also hides cell 1. INVISIBLE keeps the cells' space in the
            // layout.
            if (query.results.size == 3) {
                fragment.itineraryMore.visibility = View.VISIBLE
            } else {
                if (query.results.size <= 2) {
                    fragment.itineraryMore.visibility = View.INVISIBLE
                    fragment.itineraryCell3.visibility = View.INVISIBLE

                    if (query.results.size <= 1) {
                        fragment.itineraryCell2.visibility = View.INVISIBLE
                    }

                    if (query.results.size <= 0) {
                        fragment.itineraryCell1.visibility = View.INVISIBLE
                    }
                }
            }
        }
    }

    /**
     * True when the user object has a hotel check-in; a null user gives false.
     */
    private object HasHotelServiceCheckIn : Function<SelfUserRepository.UserWithStatus, Boolean> {
        override fun apply(it: SelfUserRepository.UserWithStatus): Boolean {
            return it.user?.hotel_service_check_in != null
        }
    }

    private object Identity : Function<Boolean, Boolean> {
        override fun apply(it: Boolean): Boolean {
            return it
        }
    }

    /**
     * A named TypeToken so Gson builds a LinkedList<DataCity> for cityPopulars.
     */
    class CityListTypeToken : TypeToken<LinkedList<DataCity>>()

    /**
     * Called as NewCitySelectFragment(); invoke returns a new dialog on every call.
     */
    private object NewCitySelectFragment : Function0<CitySelectFragment> {
        override fun invoke(): CitySelectFragment {
            return CitySelectFragment()
        }
    }

    /**
     * The anonymous subclass keeps the generic List<PopularSearch> type for Gson.
     */
    private fun popularSearchesType() = object : TypeToken<List<PopularSearch>>() {}

    /**
     * Keeps List<TagForItinerary> for Gson in the itinerary tag parsing.
     */
    class TagsForItineraryType : TypeToken<List<TagForItinerary>>()

    /**
     * Keeps MutableList<DataUserTopCategory> for Gson in the user category parsing.
     */
    class UserTopCategoriesType : TypeToken<MutableList<DataUserTopCategory>>()

    /**
     * Its class name is the tag of the city select dialog.
     */
    private object CitySelectDialogTag

    /**
     * Both "more" buttons of the post sections open the posts of the selected city.
     */
    private val PopularLocationMoreListener = View.OnClickListener { it.context.startCityViewActivity(selectedCity) }
    /**
     * Reads selectedCity when clicked; before any city switch that value is null.
     */
    private val HomeSectionPostMoreListener = PopularLocationMoreListener

    /**
     * Fills a section's three cells. The first, empty ADD asks for the first page; the cells without
     * an item are hidden, all of them at the END of a city without any.
     */
    private abstract class SectionObserver<T>(private val cells: () -> List<View>, private val firstPage: () -> Unit) : Consumer<EventWithPayload<T>> {
        /**
         * Example: an ADD with two items shows and binds cells 0 and 1 and hides cell 2. An empty
         * ADD requests the first page and, as it is still an ADD, hides all three cells. Events
         * other than ADD and END leave the cells as they are.
         */
        override fun accept(payload: EventWithPayload<T>) {
            if (payload.event == EventWithPayload.EVENT.ADD && payload.p.isEmpty()) firstPage()
            if (payload.event != EventWithPayload.EVENT.ADD && payload.event != EventWithPayload.EVENT.END) return
            for ((i, view) in cells().withIndex()) {
                val item = payload.p.getOrNull(i)
                // GONE, unlike the INVISIBLE of the itinerary cells, frees the hidden cell's
                // space.
                view.visibility = if (item == null) View.GONE else View.VISIBLE
                if (item != null) bind(view, item, i, payload)
            }
        }

        /**
         * Called only for a cell that has an item; i is its index both in the section and in
         * payload.p.
         */
        abstract fun bind(view: View, item: T, i: Int, payload: EventWithPayload<T>)
    }

    /**
     * Fills the three plan cells as PlanCell does.
     */
    private class PlanObserver(private val fragment: HomeFragment) : SectionObserver<DataPlan>({ fragment.plans }, { fragment.planVm.getMore() }) {
        // The static cell is wrapped in a PlanCell.ViewHolder so PlanCell's own binding fills it;
        // a tap opens the plan at index i of this payload.
        override fun bind(view: View, plan: DataPlan, i: Int, payload: EventWithPayload<DataPlan>) {
            PlanCell(plan).onBindViewHolder(PlanCell.ViewHolder(view), i, view.context, null)
            view.setOnClickListener(fragment.PlanClickListener(payload, i))
        }
    }

    /**
     * Fills the three fx rate cells with the rates against the active currency, as FxRateCell does.
     */
    private class FxRateObserver(private val fragment: HomeFragment) : SectionObserver<DataFxRate>({ fragment.fxRates }, { fragment.fxRateVm.getMore() }) {
        // The rate cell is bound through FxRateCell's holder; a tap opens the rate listing on this
        // rate's currency.
        override fun bind(view: View, fxRate: DataFxRate, i: Int, payload: EventWithPayload<DataFxRate>) {
            FxRateCell(fxRate).onBindViewHolder(FxRateCell.ViewHolder(view), i, view.context, null)
            view.setOnClickListener {
                fragment.startActivity(Intent(fragment.requireActivity(), FxRateListingActivity::class.java).putExtra(Constants.CURRENCY_ID_TAG, fxRate.id))
            }
        }
    }

    /**
     * Fills the three coupon cells as CouponListCell does. The button redeems the coupon (after a
     * confirmation when it costs points), the cell opens its detail.
     */
    private class CouponObserver(private val fragment: HomeFragment) : SectionObserver<DataCoupon>({ fragment.couponList }, { fragment.couponVm.getMore() }) {
        // One listener, one redeem action and one prompt action are built per observer and shared
        // by every coupon cell; the prompt is built on top of the redeem action.
        private val listener = CouponListener(fragment)
        private val redeem = RedeemCouponAction(listener)
        private val prompt = RedeemPromptAction(listener, redeem)
        private val redeemClick = object : CouponListCell.CellCallback {
            // Each redeem tap builds a new CouponClickHandler for the tapped coupon and position
            // and runs its click at once, with no view.
            override fun onRedeemClick(dataCoupon: DataCoupon, position: Int) = CouponClickHandler(dataCoupon, prompt, position, redeem).onClick(null)
        }

        override fun bind(view: View, coupon: DataCoupon, i: Int, payload: EventWithPayload<DataCoupon>) {
            // The coupon view model's city id is passed to each bound cell.
            CouponListCell(coupon, redeemClick, fragment.couponVm.getCityId()).onBindViewHolder(CouponListCell.CouponCellViewHolder(view), i, view.context, null)
            // Tapping the cell outside the button opens the coupon's detail through the shared
            // listener, with the cell's index.
            view.setOnClickListener(CouponDetailOpener(listener, coupon, i))
        }
    }

    /**
     * Binds the weather stream into its list: the helper asks for more through the view model and
     * each item becomes a WeatherCell.
     */
    private inner class WeatherListHelper(
        view: SimpleRecyclerView,
        observable: Observable<EventWithPayload<DataWeather>>,
        provider: AndroidLifecycleScopeProvider
    ) : RecyclerViewListHelper<DataWeather>(view, observable, provider) {
        override fun onGetMore() {
            weatherVm.getMore()
        }

        override fun getCellFromData(data: DataWeather, position: Int): SimpleCell<*, *> {
            val cell = WeatherCell(data)
            // A tap opens the weather detail for that item's city id.
            cell.setOnCellClickListener {
                startActivity(Intent(requireActivity(), WeatherDetailActivity::class.java)
                        .putExtra(Constants.CITY_ID_TAG, data.city_id))
            }
            return cell
        }
    }

    /**
     * Binds the city stream into its list: more pages come from the city view model and each city
     * becomes a CityCell.
     */
    private inner class CityListHelper(
        view: SimpleRecyclerView,
        observable: Observable<EventWithPayload<DataCity>>,
        provider: AndroidLifecycleScopeProvider
    ) : RecyclerViewListHelper<DataCity>(view, observable, provider) {
        override fun onGetMore() {
            cityVm.getMore()
        }

        override fun getCellFromData(data: DataCity, position: Int): SimpleCell<*, *> {
            val cell = CityCell(data)
            // A tap opens the city view for that city.
            cell.setOnCellClickListener { requireActivity().startCityViewActivity(data) }
            return cell
        }
    }
}
