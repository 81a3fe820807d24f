/*
 * Shows a paged list of groups from GroupListingViewModel in a SimpleRecyclerView with
 * pull-to-refresh, by overriding the ListingFragment hooks that supply the stream, cells and
 * paging. The isFirstCall flag is shared by several methods: for the GROUP_LIST type, it makes a
 * GroupListFirstCell that opens group creation appear once at position 0 per load. Refresh, reload
 * and setCityId set the flag again. Tapping a cell starts an application or detail activity for a
 * result. onCreate must run before onViewCreated, which must run before reload.
 */
package com.weltario.weltario.group.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.activities.GroupApplicationActivity
import com.weltario.weltario.group.activities.GroupCreateActivity
import com.weltario.weltario.group.activities.GroupDetailActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.cells.GroupListCell
import com.weltario.weltario.group.cells.GroupListFirstCell
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.viewModels.GroupListingViewModel
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.fragments.ListingFragment
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import io.reactivex.Observable
import kotlinx.android.synthetic.main.data_list.*
import kotlinx.android.synthetic.main.data_list.view.*

class GroupListingFragment : ListingFragment<DataGroup>() {
    private lateinit var vm: GroupListingViewModel
    private lateinit var userVm: UserViewModel
    private var dataCity: DataCity? = null
    // Defaults to GROUP_LIST and is replaced in onCreate by the value from the arguments.
    private var groupListType: Int = GroupListingActivity.GROUP_LIST
    private lateinit var groupListingRV: SimpleRecyclerView
    private lateinit var swipeRefreshLayout: SwipeRefreshLayout
    private lateinit var onRefreshListener: SwipeRefreshLayout.OnRefreshListener
    // True while the leading create cell has not yet been inserted for the current load; it is
    // cleared once that cell is added.
    private var isFirstCall = true
    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @return A new instance of fragment GroupListingFragment.
         */
        fun newInstance(dataCity: DataCity? = null, groupListType: Int) =
                GroupListingFragment().apply {
                    // dataCity may be null; onCreate reads it back with a safe cast, so a null
                    // city stays null.
                    arguments = Bundle().apply {
                        putSerializable(Constants.CITY_TAG, dataCity)
                        putInt(Constants.GROUP_LIST_TYPE_TAG, groupListType)
                    }
                }
    }

    override fun getView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // The !! throws if no inflater is passed.
        val ret = inflater!!.inflate(R.layout.data_list, container, false)

        groupListingRV = ret.recycler_view
        return ret
    }


    // Inserts the create cell when the list is still empty, a case where getCellFromData never
    // runs and so never adds it; this applies only to GROUP_LIST and only while isFirstCall is
    // set.
    override fun onAfterFirstAddSent() {
        if (isFirstCall && groupListType == GroupListingActivity.GROUP_LIST) {
            if (recycler_view.isEmpty()) {
                isFirstCall = false
                recycler_view.addCell(0, GroupListFirstCell(0).apply {
                    setOnCellClickListener {
                        // When the host is GroupListingActivity, the request is started on the
                        // activity so its own result handler receives CREATE_GROUP_REQUEST_CODE;
                        // otherwise the fragment starts it.
                        if (context is GroupListingActivity) {
                            (context as GroupListingActivity).startActivityForResult(Intent(context, GroupCreateActivity::class.java), GroupListingActivity.CREATE_GROUP_REQUEST_CODE)
                        } else {
                            startActivityForResult(Intent(context, GroupCreateActivity::class.java), GroupListingActivity.CREATE_GROUP_REQUEST_CODE)
                        }
                    }
                })
            }
        }
    }

    override fun onCellsAdded() {
        groupListingRV.notifyAllItemChage()
    }

    // Each emission, once handled downstream, hides the refresh spinner, so both swipe refreshes
    // and reload() end their indicator here.
    override fun getObserVable(): Observable<EventWithPayload<DataGroup>> = vm.getGroupObs().uiThread()
            .doAfterNext({
                swipeRefreshLayout.isRefreshing = false

            })

    override fun getRecyclerView(view: View) =
            view.findViewById<SimpleRecyclerView>(R.id.recycler_view)

    // Setting isRefreshing alone does not call the listener, so the listener is invoked directly
    // and the spinner is shown by hand; this requires onViewCreated to have run first.
    fun reload() {
        isFirstCall = true
        onRefreshListener.onRefresh()
        swipeRefreshLayout.isRefreshing = true

    }

    // Marks the group at this adapter position as applied and redraws only that row; the cell
    // there must hold a DataGroup item.
    fun forceCellStatusUpdate(position: Int) {
        val cell = groupListingRV.getCell(position)
        val item = cell.item as DataGroup
        item.my_status = GroupListingActivity.GROUP_MY_STATUS_APPLIED
        groupListingRV.notifyItemChange(position)
    }

    override fun getCellFromData(data: DataGroup, position: Int): SimpleCell<*, *> {
        // Runs on the first group cell of a load, which inserts the create cell at index 0 ahead
        // of it. For example, with two groups the order is create cell, group 1, group 2.
        if (isFirstCall && groupListType == GroupListingActivity.GROUP_LIST) {
            isFirstCall = false
            groupListingRV.addCell(0, GroupListFirstCell(0).apply {
                setOnCellClickListener(SimpleCell.OnCellClickListener<Int> {
                    if (context is GroupListingActivity) {
                        (context as GroupListingActivity).startActivityForResult(Intent(context, GroupCreateActivity::class.java), GroupListingActivity.CREATE_GROUP_REQUEST_CODE)
                    } else {
                        startActivityForResult(Intent(context, GroupCreateActivity::class.java), GroupListingActivity.CREATE_GROUP_REQUEST_CODE)
                    }
                })
            })
        }

        return GroupListCell(data, object : GroupListCell.CellCallback {
            override fun onActionButtonClick(dataGroup: DataGroup, position: Int) {
                // An open group the user has no status in leads to the application screen; any
                // other status or state leads to the details screen.
                if (dataGroup.status == GroupListingActivity.GROUP_STATUS_OPEN && dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_NONE) {
                    startActivityWithPosition(data, position, GroupApplicationActivity::class.java)
                } else {
                    startActivityWithPosition(data, position, GroupDetailActivity::class.java)
                }
            }
        }, groupListType).apply {
            setOnCellClickListener(SimpleCell.OnCellClickListener<DataGroup> {
                // Tapping anywhere on the cell always opens details, whatever the group's status.
                startActivityWithPosition(data, position, GroupDetailActivity::class.java)
            })
        }
    }

    private fun startActivityWithPosition(dataGroup: DataGroup, position: Int, cls: Class<*>) {

               // MY_GROUP_LIST uses the detail request code, and every other list type uses the
               // apply code.
               val requestCode = if (groupListType == GroupListingActivity.MY_GROUP_LIST)
            GroupListingActivity.MY_GROUP_DETAIL_REQUEST_CODE
        else GroupListingActivity.APPLY_GROUP_REQUEST_CODE

        if (context is GroupListingActivity) {
            (context as GroupListingActivity).startActivityForResult(Intent(context, cls).apply {
                putExtra(Constants.GROUP_ID_TAG, dataGroup.id)
                // The position captured when the cell was built is sent with the group id.
                putExtra(Constants.POSITION, position)

            }, requestCode)
        } else {
            startActivityForResult(Intent(context, cls).apply {
                putExtra(Constants.GROUP_ID_TAG, dataGroup.id)
                putExtra(Constants.POSITION, position)

            }, requestCode)


        }
    }

    override fun getMore() {
        vm.getMore()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast yields null when no city was stored.
        dataCity = arguments!!.getSerializable(Constants.CITY_TAG) as? DataCity
        groupListType = arguments!!.getInt(Constants.GROUP_LIST_TYPE_TAG, GroupListingActivity.GROUP_LIST)


        // Both view models are scoped to this fragment, so they live as long as the fragment does.
        vm = ViewModelProviders.of(this).get(GroupListingViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The view model is configured with the city and list type before super.onViewCreated runs
        // the base setup.
        vm.init(dataCity?.city_id, groupListType = groupListType)
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout)


        onRefreshListener = SwipeRefreshLayout.OnRefreshListener {
            // Resetting the flag lets the create cell be inserted again when the list is refilled.
            isFirstCall = true
            vm.reload()

        }

        // Setup refresh listener which triggers new data loading
        swipeRefreshLayout.setOnRefreshListener(onRefreshListener)

        super.onViewCreated(view, savedInstanceState)
    }

    // Changing the city restarts the listing, so the create cell is allowed to reappear.
    fun setCityId(cityId: String) {
        isFirstCall = true
        vm.setCityId(cityId)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


    }


}
