/*
 * A sliding panel that lets the user browse suggested locations by category, pick from saved
 * plans, or search by keyword, and that also lists the itinerary's hotels and airports. It
 * inflates its layout and requires the host context to be a LanguageSupportActivity, from which it
 * takes two activity-scoped view models. Tab taps go to ItinSuggestionViewModel.setTab, and the
 * tabObservable subscriptions in setUpRx restyle the tabs and swap what the two recycler views
 * hold. Location paging runs through a RecyclerViewListHelper bound to vm.location; it is paused
 * while plan, hotel or airport cells occupy the main list and resumed otherwise. Each subscription
 * is tied to the activity's onDestroy scope through AutoDispose.
 */
package com.weltario.weltario.itin.view

import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.HOTEL_DAY_MAP_TAG
import com.weltario.weltario.itin.ITIN_DAYS_TAG
import com.weltario.weltario.itin.activities.AirportPickingActivity
import com.weltario.weltario.itin.activities.HotelArrangementActivity
import com.weltario.weltario.itin.cells.ItinPlanCell
import com.weltario.weltario.itin.cells.ItinSuggestionCateCell
import com.weltario.weltario.itin.cells.ItinSuggestionLocationCell
import com.weltario.weltario.itin.cells.LocationHeaderCellData
import com.weltario.weltario.itin.cells.LocationWithHeaderCell
import com.weltario.weltario.itin.data.SuggestionLocationIndexPack
import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.ItinSuggestionViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.utility.getHeightPixelFromScreenHeihgt
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.showKeyboard
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import java.io.Serializable
import java.util.LinkedHashMap

/**
 * The view is its own click listener for tabs and category cells, and it is the
 * ActivityPlanProvider that plan cells ask when deciding their highlight.
 */
class ItinSuggestionView(context: Context, attributeSet: AttributeSet) :
        ConstraintLayout(context, attributeSet), SimpleCell.OnCellClickListener<ItinSuggestionLocationDataPool.ItinSuggestionLocationCate>, View.OnClickListener, ItinPlanCell.ActivityPlanProvider {
    /**
     * Returns true only for the plan whose id was last stored by setCurrentPlan.
     */
    override fun isPlanActive(plan: DataPlan): Boolean {
        return plan.id == activePlanId
    }

    /**
     * Starts at -1, so before setCurrentPlan runs a plan counts as active only if its id is -1.
     */
    private var activePlanId = -1

    /**
     * The keyboard is hidden first on every tap; the search tab and the search box then show it
     * again themselves.
     */
    override fun onClick(v: View?) {
        context?.hideKeyboard()
        when (v) {
            mainTabText -> {
                vm.setTab(ItinSuggestionViewModel.Companion.TAB.MAIN)
            }
            planTabText -> {
                // The loading indicator appears before the switch and is hidden when the plan list
                // arrives or when a non-plan tab is emitted.
                itinSuggestionViewPlanLoading.visibility = View.VISIBLE
                vm.setTab(ItinSuggestionViewModel.Companion.TAB.PLAN)
            }
            searchTabText -> {
                vm.setTab(ItinSuggestionViewModel.Companion.TAB.SEARCH)
            }
            searchView -> {
                searchText.requestFocus()
                context?.showKeyboard()
            }
        }
    }


    /**
     * A category tap causes no scroll, so the flag makes the next batch of added cells trigger a
     * visible-range report instead.
     */
    override fun onCellClicked(item: ItinSuggestionLocationDataPool.ItinSuggestionLocationCate) {
        vm.setRepositoryCate(item)
        categoryJustChanged = true
    }

    private var categoryJustChanged = false

    val recyclerview: SimpleRecyclerView
    private val searchView: View
    private val searchText: EditText
    private val mainTabText: TextView
    private val planTabText: TextView
    private val searchTabText: TextView
    val itinSuggestionViewPlanLoading: View
    val cateRecyclerView: SimpleRecyclerView
    private val cateRecyclerViewView: View
    /**
     * Obtained from the host activity through ViewModelProviders, so other views in the same
     * activity share this instance.
     */
    private val vm: ItinSuggestionViewModel
    val itinEditinVM: EditItinViewModel
    /**
     * Pages vm.location into recyclerview; it is paused while that list shows plan, hotel or
     * airport cells in place of paged locations.
     */
    private val helper: RecyclerViewListHelper<DataLocation>
    private val close: View

    init {
        // attachToRoot is true, so the inflated children become children of this layout and the
        // findViewById calls below resolve against it.
        LayoutInflater.from(context).inflate(R.layout.itin_suggestion_view, this, true)
        // A clickable view consumes its touch events, so taps on empty parts of the panel do not
        // reach views behind it.
        this.isClickable = true

        recyclerview = findViewById(R.id.itin_suggestion_view_recyclerview)
        searchView = findViewById(R.id.itin_suggestion_view_search_view_layout)
        searchText = findViewById(R.id.itin_suggestion_view_search_view)
        mainTabText = findViewById(R.id.itin_suggestion_view_main_tab)
        planTabText = findViewById(R.id.itin_suggestion_view_plan_tab)
        searchTabText = findViewById(R.id.itin_suggestion_view_search_tab)
        itinSuggestionViewPlanLoading = findViewById(R.id.itin_suggestion_view_plan_loading)

        mainTabText.setOnClickListener(this)
        planTabText.setOnClickListener(this)
        searchTabText.setOnClickListener(this)
        searchView.setOnClickListener(this)
        // Without this, requestFocus on the search box would fail while the device is in touch
        // mode.
        searchText.isFocusableInTouchMode = true

        recyclerview.minimumHeight = this.context.getHeightPixelFromScreenHeihgt(20f)


        cateRecyclerView = findViewById(R.id.itin_suggestion_view_cate_recyclerview)
        cateRecyclerViewView = findViewById(R.id.itin_suggestion_view_cate_recyclerview_view)

        // The view models, the destroy scope and startActivityForResult all need this activity
        // type, so any other host makes inflation throw.
        if (context !is LanguageSupportActivity) {
            throw IllegalArgumentException()
        }


        vm = ViewModelProviders.of(context).get(ItinSuggestionViewModel::class.java)
        itinEditinVM = ViewModelProviders.of(context).get(EditItinViewModel::class.java)

        helper = object : RecyclerViewListHelper<DataLocation>(recyclerview, vm.location, context.onDestroyScopeProvide) {
            override fun onGetMore() {
                vm.getMoreLocation()
            }

            override fun getCellFromData(data: DataLocation, postition: Int): SimpleCell<*, *> {
                return ItinSuggestionLocationCell(data, itinEditinVM)
            }

            // After the first batch of cells for a new category arrives, the visible range is
            // reported once and the flag is cleared.
            override fun cellsAdded() {
                super.cellsAdded()
                if (categoryJustChanged) {
                    categoryJustChanged = false
                    updateSuggestion(recyclerview)
                }
            }
        }

        close = findViewById(R.id.itin_suggestion_view_close)
        close.setOnClickListener {
            this.closeWithAnimation()
        }

        // Any editor action submits the keyword, because the action id and key event are ignored;
        // returning true consumes the event.
        searchText.setOnEditorActionListener { v, _, _ ->
            v.context.hideKeyboard()
            vm.setKeyWord(v.text.toString())
            true
        }


        // The visible locations are reported only when scrolling comes to rest, not on each scroll
        // frame.
        recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            var currentState = 0

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    updateSuggestion(recyclerView)
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

            }
        })


        // Runs last, because the subscriptions use the helper and the views assigned above.
        setUpRx()
    }


    /**
     * Opens the hotel arrangement screen with request code 2; the airport screens use 0 and 1, so
     * each result carries a distinct code.
     */
    private fun startHotelSelection(hotelMap: Map<Int, DataLocation>?) {
        val activity: LanguageSupportActivity? = context as LanguageSupportActivity


        val intent = Intent(context, HotelArrangementActivity::class.java)

        // Sends daysCount - 1, so a 3-day itinerary passes 2.
        intent.putExtra(ITIN_DAYS_TAG, itinEditinVM.daysCount - 1)
        intent.putExtra(HOTEL_DAY_MAP_TAG, hotelMap as Serializable)
        intent.putExtra(Constants.CITY_ID_TAG, itinEditinVM.cityId)
        activity?.startActivityForResult(intent, 2)

    }

    /**
     * Collects the location cells that are completely visible, paired with their adapter
     * positions, and passes them to vm.newVisibleSuggestLocation.
     */
    private fun updateSuggestion(recyclerview: RecyclerView) {
        if (recyclerview !is SimpleRecyclerView) {
            return
        }
        val manager = recyclerview.layoutManager as? LinearLayoutManager ?: return
        val firstItem = manager.findFirstCompletelyVisibleItemPosition()
        val lastItem = manager.findLastCompletelyVisibleItemPosition()
        // Either position is -1 when no item is fully visible, and then nothing is reported.
        if (firstItem == -1 || lastItem == -1) {
            return
        }
        var end = lastItem
        // Only the first two items fully visible: report an empty range
        if (firstItem == 0 && lastItem == 1) {
            // With end = -1 the subList below is subList(0, 0), so the view model receives an
            // empty list.
            end = -1
        }
        // Example: positions 2 to 5 fully visible give subList(2, 6), and list index 0 maps back
        // to position 2 through index + firstItem.
        val locations = recyclerview.allCells.subList(firstItem, end + 1)
        val mapped = locations.mapIndexedNotNull({ index, simpleCell ->
            when (simpleCell) {
                is ItinSuggestionLocationCell -> {
                    SuggestionLocationIndexPack(simpleCell.item, index + firstItem)
                }
                else -> {
                    null
                }
            }
        })
        vm.newVisibleSuggestLocation(mapped)
    }


    /**
     * The category cells are built once here and re-added each time the main tab is shown.
     */
    private fun setUpRx() {
        val scope = (context as LanguageSupportActivity).onDestroyScopeProvide
        val cellList = vm.locationList.map {
            ItinSuggestionCateCell(it, vm).apply {
                setOnCellClickListener(this@ItinSuggestionView)
            }
        }


        // Every tab change first resets all three tabs to unselected, with no underline, default
        // typeface and zero elevation, and then styles only the chosen one.
        vm.tabObservable.`as`(AutoDispose.autoDisposable(scope)).subscribe { tab ->
            mainTabText.isSelected = false
            planTabText.isSelected = false
            searchTabText.isSelected = false

            // Clearing the box on every tab change means a later search always starts empty.
            searchText.setText("")

            findViewById<View>(R.id.itin_suggestion_view_main_tab_underline).visibility = View.GONE
            mainTabText.typeface = Typeface.DEFAULT
            mainTabText.z = 0f


            findViewById<View>(R.id.itin_suggestion_view_plan_tab_underline).visibility = View.GONE
            planTabText.typeface = Typeface.DEFAULT
            planTabText.z = 0f

            findViewById<View>(R.id.itin_suggestion_view_search_tab_underline).visibility = View.GONE
            searchTabText.typeface = Typeface.DEFAULT
            searchTabText.z = 0f

            when (tab) {
                ItinSuggestionViewModel.Companion.TAB.MAIN -> {
                    cateRecyclerView.visibility = View.VISIBLE
                    cateRecyclerViewView.visibility = View.VISIBLE
                    searchView.visibility = View.INVISIBLE
                    // Leaving the search for the main tab drops the keyword filter.
                    vm.setKeyWord(null)
                    // The plan tab fills this same recycler with plan cells, so the category cells
                    // must be put back.
                    cateRecyclerView.removeAllCells()
                    cateRecyclerView.addCells(cellList)
                    mainTabText.isSelected = true
                    findViewById<View>(R.id.itin_suggestion_view_main_tab_underline).visibility = View.VISIBLE
                    mainTabText.z = 1f
                }
                ItinSuggestionViewModel.Companion.TAB.PLAN -> {
                    // The plan locations are filled in later by setCurrentPlan from the plans
                    // subscription below.
                    recyclerview.removeAllCells()
                    cateRecyclerView.visibility = View.VISIBLE
                    cateRecyclerViewView.visibility = View.VISIBLE
                    searchView.visibility = View.INVISIBLE
                    planTabText.isSelected = true
                    findViewById<View>(R.id.itin_suggestion_view_plan_tab_underline).visibility = View.VISIBLE
                    planTabText.z = 1f
                }
                ItinSuggestionViewModel.Companion.TAB.SEARCH -> {
                    cateRecyclerView.visibility = View.INVISIBLE
                    cateRecyclerViewView.visibility = View.INVISIBLE
                    searchView.visibility = View.VISIBLE
                    searchTabText.isSelected = true
                    recyclerview.removeAllCells()
                    findViewById<View>(R.id.itin_suggestion_view_search_tab_underline).visibility = View.VISIBLE
                    searchTabText.z = 1f
                    searchText.requestFocus()
                    context.showKeyboard()
                }
            }
        }


        // Location cells are built with itinEditinVM, so a change to the itinerary rebinds all of
        // them.
        itinEditinVM.onItinContentChangeObservable.uiThread().`as`(AutoDispose.autoDisposable(scope)).subscribe {
            recyclerview.notifyAllItemChage()
        }


        // switchMap drops the previous inner stream on each tab change: the plan tab follows
        // plansObservable with paging paused, and any other tab switches to an empty stream so
        // stale plan lists stop arriving.
        vm.tabObservable.switchMap({
            if (it == ItinSuggestionViewModel.Companion.TAB.PLAN) {
                cateRecyclerView.removeAllCells()
                helper.pause()
                return@switchMap vm.plansObservable
            } else {
                itinSuggestionViewPlanLoading.visibility = View.GONE
                helper.resume()
                return@switchMap Observable.empty<List<DataPlan>>()
            }
        }).uiThread().`as`(AutoDispose.autoDisposable(scope)).subscribe { plans ->
            itinSuggestionViewPlanLoading.visibility = View.GONE
            cateRecyclerView.removeAllCells()
            // With no plans, the location list shows its empty state and no plan is selected.
            if (plans.isEmpty()) {
                recyclerview.showEmptyStateView()
            }
            cateRecyclerView.addCells(plans.map {
                ItinPlanCell(it, this@ItinSuggestionView).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataPlan> {
                        override fun onCellClicked(it: DataPlan) {
                            setCurrentPlan(it)
                        }
                    })
                }
            })
            // The first plan is selected automatically, so its locations fill the list without a
            // tap.
            if (plans.isNotEmpty()) {
                setCurrentPlan(plans.first())
            }

        }

        // When the itinerary's hotels or airports change, the list is rebuilt only if the hotel or
        // airport category is the one on screen.
        itinEditinVM.getAirportHotelChangeSource().`as`(AutoDispose.autoDisposable(scope)).subscribe({
            if (vm.repositoryCateSourceObservable.blockingFirst() == ItinSuggestionViewModel.HOTEL_CATE) {
                putHotelToRecyclerView()
            }

            if (vm.repositoryCateSourceObservable.blockingFirst() == ItinSuggestionViewModel.AIRPORT_CATE) {
                putAirportToRecyclerview()
            }
        })


        // Hotel and airport lists come from itinEditinVM rather than vm.location, so paging is
        // paused for them and resumed for any other category.
        vm.repositoryCateSourceObservable.uiThread().`as`(AutoDispose.autoDisposable(scope)).subscribe { cate ->
            if (cate == ItinSuggestionViewModel.AIRPORT_CATE) {
                helper.pause()
                putAirportToRecyclerview()
            } else if (cate == ItinSuggestionViewModel.HOTEL_CATE) {
                helper.pause()
                putHotelToRecyclerView()
            } else {
                helper.resume()
            }
            // The category cells are rebound so their appearance follows the new category.
            cateRecyclerView.notifyAllItemChage()

        }
    }

    /**
     * Groups the itinerary days by hotel location_id and shows one cell per hotel, followed by an
     * add-accommodation cell; every cell opens hotel selection with the full day map.
     */
    private fun putHotelToRecyclerView() {
        recyclerview.removeAllCells()


        val dayHotelMap = itinEditinVM.dayHotelMap


        // LinkedHashMap keeps hotels in the order their first day appears in dayHotelMap.
        val daysByHotelId = LinkedHashMap<String, MutableSet<Int>>()
        val dataLocationHashMap = LinkedHashMap<String, DataLocation>()
        dayHotelMap.forEach({ key, value ->
            daysByHotelId.getOrPut(value.location_id, { mutableSetOf() }).add(key)
            // When one hotel covers several days, the DataLocation from its first day is the one
            // kept.
            if (dataLocationHashMap[value.location_id] == null) {
                dataLocationHashMap[value.location_id] = value
            }

        })

        // Example: days {0: A, 1: A, 2: B} become A to [0, 1] and B to [2].
        val daysByHotel = LinkedHashMap<DataLocation?, MutableSet<Int>>()
        daysByHotelId.forEach({ key, value ->
            daysByHotel[dataLocationHashMap[key]] = value
        })


        recyclerview.addCells(daysByHotel.map {
            // Days are shown 1-based, so A's days [0, 1] are rendered as "1, 2".
            val data = LocationHeaderCellData(LocationHeaderCellData.TYPE.HOTEL, it.key, "", context.resources.getString(R.string.itin_choose_hotel, it.value.map { it + 1 }.joinToString(", ")))
            LocationWithHeaderCell(data).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<LocationHeaderCellData> {
                    override fun onCellClicked(it: LocationHeaderCellData) {
                        startHotelSelection(dayHotelMap)
                    }
                })
            }
        })
        // This trailing cell has no location and always comes after all hotel cells.
        recyclerview.addCells(listOf(
                LocationWithHeaderCell(LocationHeaderCellData(LocationHeaderCellData.TYPE.HOTEL, null, context.getString(R.string.add_accommodation), "")).apply {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<LocationHeaderCellData> {
                        override fun onCellClicked(it: LocationHeaderCellData) {
                            startHotelSelection(dayHotelMap)
                        }
                    })
                }))
    }

    /**
     * Index 0 is labelled and picked as the arrival airport with request code 0, index 1 as the
     * departure airport with code 1; any further entries get the night-airport label and no click
     * listener.
     */
    private fun putAirportToRecyclerview() {
        recyclerview.removeAllCells()
        recyclerview.addCells(itinEditinVM.airport.mapIndexed({ index, location ->
            var text = context.getString(R.string.itin_suggestion_cate_night_airport)
            if (index == 0) {
                text = context.getString(R.string.itin_arrivalAirport)
            } else if (index == 1) {
                text = context.getString(R.string.itin_departAirport)
            }
            LocationWithHeaderCell(LocationHeaderCellData(LocationHeaderCellData.TYPE.AIRPORT, location, text, "")).apply {
                if (index == 0) {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<LocationHeaderCellData> {
                        override fun onCellClicked(it: LocationHeaderCellData) {
                            val activity: LanguageSupportActivity? = context as LanguageSupportActivity
                            val intent = Intent(context, AirportPickingActivity::class.java)
                            intent.putExtra(Constants.CITY_ID_TAG, itinEditinVM.cityId)
                            // A null location sends a null id, so the picker opens with nothing
                            // preselected.
                            intent.putExtra(AirportPickingActivity.SELECTED_LOCATION_ID, location?.location_id)
                            intent.putExtra(AirportPickingActivity.TITLE_TEXT_TAG, context.getString(R.string.arrival_airport))
                            activity?.startActivityForResult(intent, 0)
                        }
                    })

                }
                if (index == 1) {
                    setOnCellClickListener(object : SimpleCell.OnCellClickListener<LocationHeaderCellData> {
                        override fun onCellClicked(it: LocationHeaderCellData) {
                            val activity: LanguageSupportActivity? = context as LanguageSupportActivity
                            val intent = Intent(context, AirportPickingActivity::class.java)
                            intent.putExtra(Constants.CITY_ID_TAG, itinEditinVM.cityId)
                            intent.putExtra(AirportPickingActivity.SELECTED_LOCATION_ID, location?.location_id)
                            intent.putExtra(AirportPickingActivity.TITLE_TEXT_TAG, context.getString(R.string.departure_airport))
                            activity?.startActivityForResult(intent, 1)

                        }
                    })
                }
            }
        }))
    }

    /**
     * Stores the plan id, rebinds the plan cells so the highlight moves, and replaces the location
     * list with the plan's locations; a null or empty plan leaves the list empty.
     */
    fun setCurrentPlan(plan: DataPlan) {
        this.activePlanId = plan.id
        cateRecyclerView.notifyAllItemChage()
        recyclerview.removeAllCells()
        val planLocations = plan.locations
        if (planLocations.isNullOrEmpty()) {
            return
        }
        val locationCells = planLocations.map {
            ItinSuggestionLocationCell(it.location, itinEditinVM)
        }
        recyclerview.addCells(locationCells)
    }

    fun closeWithAnimation() {
        // The starting layout height is saved so it can be restored once the panel has collapsed.
        val openHeight = this.layoutParams.height
        val lpAnimator = ValueAnimator.ofInt(this.height, 0)
        lpAnimator.addUpdateListener {
            val newValue = it.animatedValue as Int
            this.layoutParams.height = newValue
            // At height 0 the panel is hidden and its original height restored, so the next
            // showWithAnimation opens at full size.
            if (newValue == 0) {
                this.visibility = View.GONE
                this.layoutParams.height = openHeight
            }
            // A layout pass is requested on every frame so each new height is applied as it is
            // set.
            this.requestLayout()
        }
        lpAnimator.start()
        itinEditinVM.newHintText(context.getString(R.string.itin_edit_hint))
        context.hideKeyboard()
    }

    /**
     * Shows the panel at once and sets the second hint text; with goToSearch it fakes a tap on the
     * search tab, so the normal onClick path selects that tab.
     */
    fun showWithAnimation(goToSearch: Boolean = false) {
        this.visibility = View.VISIBLE
        itinEditinVM.newHintText(context.getString(R.string.itin_edit_hint2))
        if (goToSearch) {
            searchTabText.performClick()
        }
    }
}
