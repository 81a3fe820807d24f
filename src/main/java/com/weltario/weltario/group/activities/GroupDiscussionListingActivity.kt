/*
 * Shows a paged list of a group's discussions and lets the user raise a new question. onCreate
 * reads the group id and membership flag from the intent and sets up the recycler view. It then
 * points both view models at the group and hands the listing view model's observable to a list
 * helper. The helper renders each discussion as a cell and asks the view model for more pages. The
 * raise-question button opens a dialog whose callback uses groupVm and groupDiscussionListingRv,
 * so both must be set before that button can be clicked.
 */
package com.weltario.weltario.group.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleLinearLayoutManager
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.cells.GroupDiscussionCell
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.group.viewModels.GroupDiscussionListingViewModel
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.widget.RecyclerViewListHelper
import io.reactivex.Observable

class GroupDiscussionListingActivity : LanguageSupportActivity() {
    private lateinit var groupDiscussionListingVm: GroupDiscussionListingViewModel
    lateinit var groupVm: GroupViewModel
    lateinit var groupDiscussionListingRv: SimpleRecyclerView
    private var isGroupMember = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_discussion_listing)
        // A missing extra gives -1, and that value is still passed on to both view models.
        val groupId = intent.getIntExtra(Constants.GROUP_ID_TAG, -1)
        isGroupMember = intent.getBooleanExtra(Constants.IS_GROUP_MEMBER_TAG, false)
        groupDiscussionListingRv = findViewById(R.id.activity_group_discussion_listing_recycler_view)
        // The third argument reverses the layout, so the cell at index 0 is drawn at the bottom.
        // The raise-question callback inserts new discussions at that index.
        groupDiscussionListingRv.layoutManager = SimpleLinearLayoutManager(this, SimpleLinearLayoutManager.VERTICAL, true)
        // With no item animator, inserted and newly loaded cells appear without animation.
        groupDiscussionListingRv.itemAnimator = null
        groupDiscussionListingVm = ViewModelProviders.of(this).get(GroupDiscussionListingViewModel::class.java)
        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)
        // groupVm only stores the id here, while the listing view model is initialised with it and
        // starts its list from it.
        groupVm.groupId = groupId
        groupDiscussionListingVm.init(groupId)
        object : RecyclerViewListHelper<DataGroupDiscussion>(groupDiscussionListingRv,
                                                             groupDiscussionListingVm.obs,
                                                             onDestroyScopeProvide){
            override fun onGetMore() {
                groupDiscussionListingVm.getMore()
            }

            override fun getCellFromData(data: DataGroupDiscussion, postition: Int): SimpleCell<*, *> {
                return GroupDiscussionCell(data)
            }
        }

        // The button is made visible for every user and does not depend on isGroupMember.
        findViewById<Button>(R.id.activity_group_discussion_listing_raise_question_btn).visibility = View.VISIBLE
        findViewById<Button>(R.id.activity_group_discussion_listing_raise_question_btn).setOnClickListener(GroupDiscussionListingActivityRaiseQuestionListener(
            this))

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }
}
