/*
 * Shows a city's itineraries in one list: an add-new row, then the user's own itineraries and
 * other users' itineraries, each under a collapsible header cell. The city comes from the
 * launching intent, and the view model is keyed by its id. Each change in the user's itinerary
 * count wipes the list, resets both paging cursors and reloads the first page of each block. Every
 * page advances its cursor, is appended to a backing list and, if its block is expanded, is
 * inserted as cells. A scroll listener, attached after the first page of others' itineraries
 * arrives, fetches more pages as a block's end comes into view.
 */
package com.weltario.weltario.itin.activities

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.jaychang.srv.SimpleViewHolder
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.viewModels.ItinEntryActivityViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.ItinCell
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.weltario.weltario.views.HeaderView
import com.uber.autodispose.AutoDispose

class ItinEntryActivity : LanguageSupportActivity() {
    /**
     * City id keys the view model, and the add-new cell passes it on to EditItinActivity.
     */
    var cityId: String = ""
    lateinit var city: DataCity

    private lateinit var headerView: HeaderView

    lateinit var recyclerview: SimpleRecyclerView

    lateinit var vm: ItinEntryActivityViewModel
    private lateinit var uservm:UserViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itin_entry)
        headerView = findViewById(R.id.activtiy_itin_entry_header)
        recyclerview = findViewById(R.id.activity_itin_entry_recyclerview)



        // Two launch forms are accepted: a DataLocation that carries its city, or separate city id
        // and DataCity extras; the location's city is asserted non-null.
        if (intent.getSerializableExtra(Constants.LOCATION_TAG) != null) {
            val location = intent.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
            this.city = location.city!!
            this.cityId = location.city_id
        }else{
            this.cityId = intent.getStringExtra(Constants.CITY_ID_TAG)
            this.city = intent.getSerializableExtra(Constants.CITY_TAG) as DataCity
        }


        vm = ViewModelProviders.of(this).get(ItinEntryActivityViewModel::class.java)
        uservm = ViewModelProviders.of(this).get(UserViewModel::class.java)
        // The view model is initialized with the city id before the subscription below starts any
        // page request.
        vm.init(cityId)


        headerView.setTitle((city.name).parse())

        // Rebuild the lists only when the user's itinerary count changes
        uservm.getUserObs()
                .distinctUntilChanged { t1, t2 -> t1.user?.stats?.itineraries == t2.user?.stats?.itineraries }
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe {
                    // Lists and cursors are reset together, so the reload's pages and its backing
                    // lists describe the same data.
                    myItinDataList.clear()
                    othersItinDataList.clear()
                    vm.resetMyItineraryCursor()
                    vm.resetOtherItineraryCursor()

                    // Clearing listeners and the flag lets registerOnScrollListener attach one
                    // fresh listener after the reload.
                    recyclerview.clearOnScrollListeners()
                    hasRegisterOnScrollListener = false

                    // After a rebuild the order is add-new at 0, my header at 1, others header at
                    // 2; my cells later sit between the two headers and others' cells follow the
                    // others header.
                    recyclerview.removeAllCells()
                    val cell = ItinAddNewCell(cityId)
                    cell.setOnCellClickListener {
                        startActivity(
                                Intent(this, EditItinActivity::class.java)
                                        .putExtra(Constants.CITY_ID_TAG, cityId)
                                        .putExtra(Constants.CITY_TAG, city)
                        )
                    }
                    recyclerview.addCell(cell)

                    // The header starts with a loading text and is replaced by the count once the
                    // first page arrives.
                    myItinHeaderCell = HeaderCell(getString(R.string.activity_itin_entry_exisiting_itinerary_loading), "myItin")
                    myItinHeaderCell.setOnCellClickListener {
                        myItinExpended = !myItinExpended
                        if (!myItinExpended) {
                            // Headers are looked up by tag in the live cell list because their
                            // indices shift as blocks expand and collapse; collapsing removes the
                            // cells between the two headers.
                            val myItinHeader = recyclerview.allCells.lastOrNull { it is HeaderCell && it.tag == "myItin" }
                                    ?: return@setOnCellClickListener
                            val myItinHeaderIndex = recyclerview.allCells.indexOf(myItinHeader)
                            val othersItinHeader = recyclerview.allCells.lastOrNull { it is HeaderCell && it.tag == "othersItin" }
                                    ?: return@setOnCellClickListener
                            val othersItinHeaderIndex = recyclerview.allCells.indexOf(othersItinHeader)
                            if (othersItinHeaderIndex == myItinHeaderIndex - 1) return@setOnCellClickListener
                            recyclerview.removeCells(myItinHeaderIndex + 1, othersItinHeaderIndex - 1)
                        } else {
                            // Expanding inserts every loaded item of my block at index 2, directly
                            // after my header.
                            recyclerview.addCells(2, myItinDataList.map { ItinCell(it) })
                        }
                    }

                    othersItinHeaderCell = HeaderCell(getString(R.string.activity_itin_entry_others_itinerary_loading), "othersItin")
                    othersItinHeaderCell.setOnCellClickListener {
                        othersItinExpanded = !othersItinExpanded
                        if (!othersItinExpanded) {
                            // The others block is last in the list, so collapsing removes
                            // everything after its header; nothing is removed when the header is
                            // already the last cell.
                            val othersItinHeader = recyclerview.allCells.lastOrNull { it is HeaderCell && it.tag == "othersItin" }
                                    ?: return@setOnCellClickListener
                            val othersItinHeaderIndex = recyclerview.allCells.indexOf(othersItinHeader)
                            if (othersItinHeaderIndex == recyclerview.allCells.lastIndex) return@setOnCellClickListener
                            recyclerview.removeCells(othersItinHeaderIndex + 1)
                        } else {
                            // Expanding appends at the end, where the others block lives.
                            recyclerview.addCells(othersItinDataList.map { ItinCell(it) })
                        }
                    }

                    recyclerview.addCell(myItinHeaderCell)
                    recyclerview.addCell(othersItinHeaderCell)


                    initUserItinCells()
                    initOtherUserItinCells()
                }

    }

    lateinit var myItinHeaderCell: HeaderCell
    lateinit var othersItinHeaderCell: HeaderCell


    val myItinDataList = mutableListOf<DataUserItin>()
    val othersItinDataList = mutableListOf<DataUserItin>()
    var myItinExpended = false
    var othersItinExpanded = false
    private var hasRegisterOnScrollListener = false

    /**
     * The flag keeps this to a single attached listener per rebuild.
     */
    private fun registerOnScrollListener() {
        if (!hasRegisterOnScrollListener) {
            recyclerview.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(r: RecyclerView, dx: Int, dy: Int) {
                    if (r is SimpleRecyclerView) {
                        val lm = r.layoutManager
                        if (lm is LinearLayoutManager) {
                            // My itineraries sit above the header and the expanded others' itineraries
                            if (myItinExpended) {
                                // Worked example: add-new, 2 headers, 5 own and 4 others' cells
                                // give 12 items; offset is 5 and the threshold 12 - 2 - 5 = 5, so
                                // paging starts when position 6, my last cell, becomes visible.
                                val offset = 1 + if (othersItinExpanded) othersItinDataList.size else 0
                                if (lm.findLastVisibleItemPosition() > r.itemCount - 2 - offset) {
                                    addUserItinCells()
                                }
                            }
                            if (othersItinExpanded) {
                                // The others block ends the list, so paging starts once the final
                                // item is visible (position 11 of 12 items).
                                if (lm.findLastVisibleItemPosition() > r.itemCount - 2) {
                                    addOtherUserItinCells()
                                }
                            }
                        }
                    }
                }
            })
            hasRegisterOnScrollListener = true
        }
    }


    /**
     * Loads the first page of the user's own itineraries and writes the total count into my
     * header.
     */
    internal fun initUserItinCells() {
        vm.getMyItineraryMore().uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    vm.updateMyItineraryCursor(it.num_returned)
                    if (myItinExpended) {
                        // My cells start at index 2, so a new page goes right after those already
                        // shown: with 3 loaded, insertion is at index 5.
                        recyclerview.addCells(myItinDataList.size + 2, it.results.map { ItinCell(it) })
                    }
                    myItinDataList.addAll(it.results)
                    // A null total is shown as 0.
                    myItinHeaderCell.setItem(getString(R.string.activity_itin_entry_exisiting_itinerary, (it.num_results ?: 0).toString()))
                    // Changing the header's item alone does not redraw it; the cell has to be
                    // rebound.
                    recyclerview.notifyItemChange(myItinHeaderCell)
                }
    }

    /**
     * One flag is shared by both blocks, so only one paging request runs at a time.
     */
    private var loading = false

    private fun addUserItinCells() {
        if (!loading) {
            loading = true
            // An error result clears the flag so a later scroll can retry; a success clears it
            // once the page is applied.
            vm.getMyItineraryMore().uiThread()
                    .doOnNext { if (it.status == Resource.Companion.Status.ERROR) loading = false }
                    .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                    .subscribeSuccess {
                        vm.updateMyItineraryCursor(it.num_returned)
                        if (myItinExpended) {
                            recyclerview.addCells(myItinDataList.size + 2, it.results.map { ItinCell(it) })
                        }
                        myItinDataList.addAll(it.results)
                        loading = false
                    }
        }
    }

    /**
     * Loads the first page of others' itineraries, sets their header count and only then attaches
     * the scroll listener, so paging never starts before a first page exists.
     */
    internal fun initOtherUserItinCells() {

        vm.getOthersItinMore().uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    vm.updateOtherItineraryCursor(it.num_returned)
                    if (othersItinExpanded) {
                        recyclerview.addCells(it.results.map { ItinCell(it) })
                    }
                    othersItinDataList.addAll(it.results)
                    othersItinHeaderCell.setItem(getString(R.string.activity_itin_entry_others_itinerary, (it.num_results
                            ?: 0).toString()))
                    recyclerview.notifyItemChange(othersItinHeaderCell)
                    registerOnScrollListener()
                }
        // The others block is marked expanded right after the request is started, so after each
        // rebuild it is shown open, whereas myItinExpended keeps whatever value the user last
        // left.
        othersItinExpanded = true
    }

    private fun addOtherUserItinCells() {
        if (!loading) {
            loading = true
            // Shares the loading flag with addUserItinCells, with the same reset on error and on
            // success.
            vm.getOthersItinMore().uiThread()
                    .doOnNext { if (it.status == Resource.Companion.Status.ERROR) loading = false }
                    .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                    .subscribeSuccess {
                        vm.updateOtherItineraryCursor(it.num_returned)
                        if (othersItinExpanded) {
                            recyclerview.addCells(it.results.map { ItinCell(it) })
                        }
                        othersItinDataList.addAll(it.results)
                        loading = false
                    }
        }
    }

    /**
     * Header row whose item is its title text; the tag tells the two section headers apart when
     * click handlers search the cell list.
     */
    class HeaderCell(title: String, val tag: String) : SimpleCell<String, HeaderCell.HeaderCellViewHolder>(title) {
        override fun onCreateViewHolder(parent: ViewGroup, cellView: View): HeaderCellViewHolder {
            return HeaderCellViewHolder(cellView)
        }

        override fun getLayoutRes(): Int {
            return R.layout.activity_itin_entry_header_cell
        }

        override fun onBindViewHolder(holder: HeaderCellViewHolder, position: Int, context: Context, payload: Any?) {
            // Binding reads the current item, so setItem followed by notifyItemChange updates the
            // shown title.
            holder.header.text = getItem()
        }

        class HeaderCellViewHolder(v: View) : SimpleViewHolder(v) {
            val header: TextView = v.findViewById(R.id.activity_itin_entry_cell_header)
        }

    }



    /**
     * The add-new row keeps the city id as its item but binds nothing; it shows a fixed layout,
     * and its click is wired in onCreate.
     */
    class ItinAddNewCell(cityId: String) : SimpleCell<String, ItinAddNewCell.ItinAddNewCellViewHolder>(cityId) {
        override fun onCreateViewHolder(parent: ViewGroup, cellView: View): ItinAddNewCellViewHolder {
            return ItinAddNewCellViewHolder(cellView)
        }

        override fun getLayoutRes(): Int {
            return R.layout.itin_add_new_cell
        }

        override fun onBindViewHolder(holder: ItinAddNewCellViewHolder, position: Int, context: Context, payload: Any?) {
        }

        class ItinAddNewCellViewHolder(v: View) : SimpleViewHolder(v)
    }
}
