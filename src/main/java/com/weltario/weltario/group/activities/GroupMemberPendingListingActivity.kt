/*
 * Shows the pending members of one group as a paged list and lets the owner open any member's
 * detail screen. The group arrives as a serialized intent extra, and its id feeds both view
 * models; the listing model is set to the pending status. A list helper ties the listing model's
 * observable to the recycler view, asks for more pages through getMore, and builds one cell per
 * member. When the detail screen returns OK, the group and the list reload and OK is passed back
 * to this screen's caller.
 */
package com.weltario.weltario.group.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.cells.GroupMemberCell
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.group.viewModels.GroupMemberListingViewModel
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.autoDispose

class GroupMemberPendingListingActivity: LanguageSupportActivity() {

    private lateinit var groupMemberPendingRv: SimpleRecyclerView
    private lateinit var groupVm: GroupViewModel
    private lateinit var groupMemberListingVm: GroupMemberListingViewModel
    private lateinit var dataGroup: DataGroup

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member_pending_listing)

        // The screen needs this extra; the cast throws if the extra is missing or is not a
        // DataGroup.
        dataGroup = intent.getSerializableExtra(Constants.GROUP_TAG) as DataGroup
        val groupId =  dataGroup.id

        groupMemberPendingRv = findViewById(R.id.activity_group_member_pending_listing_recycler_view)
        // With item animations off, list updates redraw rows without animating them.
        groupMemberPendingRv.itemAnimator = null

        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)
        groupMemberListingVm = ViewModelProviders.of(this).get(GroupMemberListingViewModel::class.java)
        // The model gets the group id and pending status before the helper below reads its listing
        // observable.
        groupMemberListingVm.init(groupId, GroupListingActivity.GROUP_MEMBER_STATUS_PENDING)

        // getGroup in onActivityResult fetches the group through this id.
        groupVm.groupId = groupId

        // The object is created only for its side effects, and its subscriptions are bound to the
        // onDestroy scope provider.
        object: RecyclerViewListHelper<DataGroupMember>(groupMemberPendingRv, groupMemberListingVm.groupMemberListingObs, onDestroyScopeProvide) {
            override fun onGetMore() {
                groupMemberListingVm.getMore()
            }

            override fun getCellFromData(dataGroupMember: DataGroupMember, postition: Int): SimpleCell<*, *> {
                // The action button and the cell tap both open the same detail screen with the
                // same extras, always marking the viewer as group owner.
                val cell = GroupMemberCell(dataGroupMember, object: GroupMemberCell.GroupMemberCellCallback {
                    override fun onActionButtonClick() {
                        startActivityForResult(Intent(this@GroupMemberPendingListingActivity, GroupMemberDetailActivity::class.java)
                                .putExtra(Constants.GROUP_MEMBER_TAG, dataGroupMember)
                                .putExtra(Constants.GROUP_TAG, dataGroup)
                                .putExtra(Constants.IS_GROUP_OWNER_TAG, true), GroupListingActivity.REFRESH_IF_UPDATED)
                    }
                })

                cell.setOnCellClickListener {
                    startActivityForResult(Intent(this@GroupMemberPendingListingActivity, GroupMemberDetailActivity::class.java)
                            .putExtra(Constants.GROUP_MEMBER_TAG, dataGroupMember)
                            .putExtra(Constants.GROUP_TAG, dataGroup)
                            .putExtra(Constants.IS_GROUP_OWNER_TAG, true), GroupListingActivity.REFRESH_IF_UPDATED)
                }

                return cell
            }
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Other result codes, and request codes other than REFRESH_IF_UPDATED, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // Member detail changed something: refresh the group and the pending list
                GroupListingActivity.REFRESH_IF_UPDATED -> {
                    groupVm.getGroup().uiThread().showBlockLoading(this).autoDispose(onDestroyScopeProvide).subscribeSuccess {
                        // Cells built after this point pass the refreshed group to the detail
                        // screen.
                        dataGroup = it
                        groupMemberListingVm.reload()
                    }
                    // OK is set right away, before the refresh finishes, so the caller sees a
                    // change even if the reload fails.
                    setResult(Activity.RESULT_OK)
                }
            }
        }
    }
}
