/*
 * Shows one city's post feed under a header with the city name, image, suggested days and
 * recommended month. The user can narrow the feed by search text, a category, filter tags and a
 * city picked from a dialog. Every filter change goes to one PostDataPool, whose dataObservalbe
 * feeds the RecyclerViewListHelper built at the end of onCreate. The activity itself only sets
 * filters and calls reload or getMore. The category row swaps between category picker cells and
 * tag button cells as tags are confirmed or removed. onCreate must run before any callback,
 * because it assigns the lateinit views and the repository.
 */
package com.weltario.weltario.main.activities

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.main.cells.FilterPickerCell
import com.weltario.weltario.main.cells.LocationTagButtonCell
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.DataLocationTypeTag
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.CitySelectFragment
import com.weltario.weltario.main.fragments.LocationTypeChoosingFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.plan.activities.PlanListingActivity
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.repositories.LocationCateRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

class CityViewActivity : LanguageSupportActivity(),
    LocationTypeChoosingFragment.LocationTagChangeListener, PickerDialogFragment.PickerDialogFragmentInterface, HeaderSearchView.OnSearchListener {

    /**
     * Only submitted text reaches the repository as its keyword; onSearchTextChange below ignores
     * each change while typing.
     */
    override fun onSearch(text: String) {
        repository.setkeyWord(text)
    }

    private lateinit var headerSearchView: HeaderSearchView

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var filterButton: TextView
    private lateinit var planButton: TextView
    lateinit var cateRecyclerView: SimpleRecyclerView
    private lateinit var cityName: TextView
    private lateinit var locationImage: ImageView
    private lateinit var helper: RecyclerViewListHelper<Observable<DataPost>>
    /**
     * Mirrors the tags currently shown as cells in cateRecyclerView, and seeds the tag dialog's
     * initial selection.
     */
    private val selectedTag = mutableListOf<DataLocationTypeTag>()
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var repository: PostDataPool
    /**
     * Set from the intent's city in onCreate or from the city dialog; passed back to the dialog so
     * it can show the current choice.
     */
    private var selectedCityId: String? = null
    /**
     * Stays null until the user confirms a city in the dialog; the plan button then prefers its
     * city over the intent's city.
     */
    private var selectedCityLevel: DataCityLevel? = null

    override fun onSearchTextChange(text: String) {

    }


    override fun onConfrimClick() {

    }

    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    /**
     * Only a CityLevelCell changes the city filter and header; any other confirmed cell just
     * blanks both suggestion fields.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (cell is CityLevelCell) {
            repository.cityID = cell.item.city_id
            cityName.text = cell.item.name.parse()
            selectedCityLevel = cell.item
            selectedCityId = cell.item.city_id
            locationImage.loadWithGlideDrawable(cell.item.city?.image?.url, R.drawable.location_no_image_bg)

            // A level without a city object leaves no data for the suggestions, so both fields
            // show dashes.
            if (cell.item.city != null) {
                val num = findViewById<TextView>(R.id.suggested_days_number)
                if (cell.item.city?.suggested_number_of_day != null) {
                    // The day count is formatted through a string resource, so the number appears
                    // inside localized text.
                    num.text = getString(R.string.main_city_suggested_day_number, cell.item.city?.suggested_number_of_day)
                } else {
                    num.text = "- -"
                }

                val month = findViewById<TextView>(R.id.suggested_month_number)
                if (cell.item.city?.recommend_month_content != null) {
                    month.text = cell.item.city?.recommend_month_content?.parse()
                } else {
                    month.text = "- -"
                }
            } else {
                findViewById<TextView>(R.id.suggested_days_number).text = "- -"
                findViewById<TextView>(R.id.suggested_month_number).text = "- -"
            }

            // The all-city entry always ends with dashes, overriding any values set just above
            // from its city.
            if(cell.item.city_id == CityLevelRepository.ALL_CITY.city_id) {
                findViewById<TextView>(R.id.suggested_days_number).text = "- -"
                findViewById<TextView>(R.id.suggested_month_number).text = "- -"
            }

        } else {
            findViewById<TextView>(R.id.suggested_days_number).text = "- -"
            findViewById<TextView>(R.id.suggested_month_number).text = "- -"
        }
    }


    /**
     * The row is cleared first so the cells added below replace the old ones instead of stacking
     * onto them.
     */
    override fun onConfirmTagChange(filterTagList: List<DataLocationTypeTag>) {
        cateRecyclerView.removeAllCells()

        // An empty confirmation restores the category cells. getLocationList is asynchronous, so
        // they appear after the tag state has been cleared.
        if (filterTagList.isEmpty()) {
            getLocationList()
            selectedTag.clear()
            repository.setTagList(emptyList())
        } else {
            // The repository filters by tag ids, while selectedTag keeps the full tag objects for
            // the dialog.
            repository.setTagList(filterTagList.map { it.category_tag_id })
            selectedTag.clear()
            selectedTag.addAll(filterTagList)

            cateRecyclerView.addCells(filterTagList.map {
                LocationTagButtonCell(it).apply {
                    setOnWholeCellClickListener {
                        removeCateCell(it as LocationTagButtonCell)
                    }
                }
            })
        }
    }

    /**
     * Starts as the recommended category; each category cell compares its item to this value to
     * decide whether it is selected.
     */
    var selectedLocationType: DataLocationCategory = LocationCateRepository.getRECOMMAND()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_city_view)


        recyclerView = findViewById(R.id.recycler_view)
        filterButton = findViewById(R.id.filter)
        planButton = findViewById(R.id.plan)
        cityName = findViewById(R.id.textView48)
        locationImage = findViewById(R.id.circleImageView2)
        headerSearchView = findViewById(R.id.activity_city_view_header)
        repository = PostDataPool()

        swipeRefreshLayout = findViewById(R.id.swipe_refresh_layout)

        swipeRefreshLayout.setOnRefreshListener {
            // The spinner is hidden at once; refreshed posts arrive later through the repository's
            // observable after reload.
            swipeRefreshLayout.isRefreshing = false
            repository.reload()
        }

        headerSearchView.setOnSearchListener(this)
        // Null when the extra is missing or not a DataCity; then the header keeps its layout
        // defaults and no city id is set here.
        var city = intent.getSerializableExtra(Constants.CITY_TAG) as? DataCity
        if(intent.getBooleanExtra(Constants.FOCUS_SEARCH_TAG, false)){
            // Focus is requested after 600 ms on the main thread, and AutoDispose drops the timer
            // if the activity is destroyed first.
            Observable.timer(600, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread())
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribe {
                headerSearchView.focusSearch()
            }
        }

        cityName.setOnClickListener {
            hideKeyboard()
            val fragment =
                CitySelectFragment()
            // The chosen city comes back through onItemConfirm on this activity.
            fragment.setPickerDialogFragmentInterface(this)
            fragment.selectedCityID = selectedCityId
            fragment.show(supportFragmentManager)
        }

        locationImage.loadWithGlideDrawable(city?.image?.url, R.drawable.location_no_image_bg)

        if (city != null) {
            cityName.text = city.name.parse()
            // Sets the repository's city filter from the launching intent before the feed helper
            // subscribes below.
            repository.cityID = city.city_id

            if (city.suggested_number_of_day != null) {
                findViewById<TextView>(R.id.suggested_days_number).text = getString(R.string.main_city_suggested_day_number, city.suggested_number_of_day)
            } else {
                findViewById<TextView>(R.id.suggested_days_number).text = "-"
            }
            findViewById<TextView>(R.id.suggested_month_number).text = city.recommend_month_content.parse()

            selectedCityId = city.city_id
        }

        cateRecyclerView = findViewById(R.id.cate_recyclerview)
        // Needs cateRecyclerView, so it must follow the assignment above.
        getLocationList()


        filterButton.setOnClickListener {
            hideKeyboard()
            val fragment = LocationTypeChoosingFragment()
            fragment.listener = this
            // The dialog opens with the current tags and reports its result through
            // onConfirmTagChange.
            fragment.setInitSelectedTag(selectedTag)
            fragment.show(supportFragmentManager)
        }

        planButton.setOnClickListener {
            val intent = Intent(this, PlanListingActivity::class.java)
            // The extra is added only once a city id is set. Its value comes from
            // selectedCityLevel once the city dialog sets it, else from the intent's city.
            selectedCityId?.let {
                intent.putExtra(Constants.CITY_TAG, if (selectedCityLevel != null) selectedCityLevel?.city else city)
            }
            startActivity(intent)
        }

        // Created last, after the repository's filters from the intent are set; it subscribes to
        // dataObservalbe and asks for more posts through onGetMore.
        helper = object :
            RecyclerViewListHelper<Observable<DataPost>>(recyclerView, repository.dataObservalbe,
                onDestroyScopeProvide
            ) {
            override fun onGetMore() {
                repository.getMore()
            }

            // Each cell wraps an Observable of one post rather than a loaded post, and gets the
            // activity lifecycle.
            override fun getCellFromData(data: Observable<DataPost>, postition: Int): SimpleCell<*, *> {
                return PostsCell(data, lifecycle).apply {
                    setOnCellClickListener {
                        // Passes the same repository and the position captured when the cell was
                        // built.
                        startPostDetailActivity(repository, postition)
                    }
                }
            }

        }
    }

    /**
     * Removes the tag from the view, from selectedTag and from the repository filter so all three
     * stay in step.
     */
    private fun removeCateCell(cell: LocationTagButtonCell) {
        cateRecyclerView.removeCell(cell)
        selectedTag.remove(cell.item)
        repository.removeTag(cell.item.category_tag_id)
        // Once the last tag is gone, the category picker cells are loaded back into the row.
        if (cateRecyclerView.allCells.isEmpty()) {
            getLocationList()
        }
    }

    private fun getLocationList() {
        LocationCateRepository.getLocationtype()
            .take(1)
            .uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {
                cateRecyclerView.addCells(it.map {
                    // Marks as selected the cell whose item equals selectedLocationType.
                    FilterPickerCell(it, it == selectedLocationType).apply {
                        setOnCellClickListener {
                            selectedLocationType = it
                            // Sets the repository's category filter to the clicked category's id.
                            repository.catID = selectedLocationType.id
                            // Re-marks every picker cell, so only cells whose item equals the new
                            // category stay selected. The row is then redrawn, because changing
                            // the flag alone does not refresh the views.
                            cateRecyclerView.allCells.map {
                                if (it is FilterPickerCell) {
                                    it.selected = it.item == selectedLocationType
                                }
                            }

                            cateRecyclerView.notifyAllItemChage()
                        }
                    }
                })
            }
    }

    override fun onPause() {
        super.onPause()
        // Closes the soft keyboard whenever the activity leaves the foreground, for example after
        // typing a search.
        hideKeyboard()
    }
}
