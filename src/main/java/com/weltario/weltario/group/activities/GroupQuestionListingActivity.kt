/*
 * Shows a paged list of questions for one group and lets the user post new questions and replies
 * through a text-input dialog. onCreate reads the group ID and membership flag from the intent and
 * gives the ID to both view models. It then binds a RecyclerViewListHelper that pulls pages from
 * the listing view model and builds a GroupQuestionCell for each item. Posts go through
 * GroupViewModel on the UI thread, show errors and a blocking loader, and are disposed when the
 * activity is destroyed. On success the list is patched in place rather than reloaded.
 */
package com.weltario.weltario.group.activities

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.view.View
import android.widget.Button
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.cells.GroupQuestionCell
import com.weltario.weltario.group.cells.GroupQuestionCell.GroupQuestionCellCallback
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.group.viewModels.GroupQuestionListingViewModel
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment
import com.weltario.weltario.main.dialog.GeneralTextInputDialogFragment.GeneralTextInputDialogFragmentCallback
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.notifyItemChange
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose

class GroupQuestionListingActivity : LanguageSupportActivity() {
    private lateinit var groupQuestionListingVm:GroupQuestionListingViewModel
    private lateinit var groupVm:GroupViewModel
    private lateinit var groupQuestionListingRv:SimpleRecyclerView
    /**
     * Read once from the intent. It is passed to every cell and also decides whether the
     * raise-question button is shown.
     */
    private var isGroupMember = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_question_listing)

        // Falls back to -1 when the extra is absent, and that value is passed on unchecked to both
        // view models.
        val groupID = intent.getIntExtra(Constants.GROUP_ID_TAG, -1)
        isGroupMember = intent.getBooleanExtra(Constants.IS_GROUP_MEMBER_TAG, false)

        groupQuestionListingRv = findViewById(R.id.activity_group_question_listing_recycler_view)
        // With no item animator, the insert at index 0 and the in-place cell refreshes below are
        // applied without animation.
        groupQuestionListingRv.itemAnimator = null

        groupQuestionListingVm = ViewModelProviders.of(this).get(GroupQuestionListingViewModel::class.java)
        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)
        // groupId must be set here, before any createGroupQuestion or createGroupAnswer call, and
        // init must run before the helper below reads getObs.
        groupVm.groupId = groupID
        groupQuestionListingVm.init(groupID)

        // The helper is not kept in a field. It is bound to the activity's destroy scope, and
        // onGetMore asks the view model for the next page.
        object: RecyclerViewListHelper<DataGroupQuestion>(groupQuestionListingRv, groupQuestionListingVm.getObs(), onDestroyScopeProvide) {
            override fun onGetMore() {
                groupQuestionListingVm.getMore()
            }

            override fun getCellFromData(data: DataGroupQuestion, postition: Int): SimpleCell<*,*> {
                // Each cell forwards reply clicks, together with its adapter position, to this
                // activity's onReplyClick.
                return GroupQuestionCell(data, isGroupMember, object: GroupQuestionCellCallback{
                    override fun onReplyClick(position: Int, dataGroupQuestion: DataGroupQuestion) {
                        this@GroupQuestionListingActivity.onReplyClick(position, dataGroupQuestion)
                    }
                })
            }
        }

        // The button is made visible and given a listener only when the membership flag is false.
        if (!isGroupMember) {
            findViewById<Button>(R.id.activity_group_question_listing_raise_question_btn).visibility = View.VISIBLE
            findViewById<Button>(R.id.activity_group_question_listing_raise_question_btn).setOnClickListener {
                val fragment = GeneralTextInputDialogFragment.newInstance(getString(R.string.group_q_and_a_raise_question))
                fragment.setCallback(object: GeneralTextInputDialogFragmentCallback {
                    override fun onConfirm(editable: Editable) {
                        // Empty input is ignored and the dialog stays open.
                        if (editable.isNotEmpty()) {
                            groupVm.createGroupQuestion(editable.toString()).uiThread()
                                    .showError(this@GroupQuestionListingActivity)
                                    .showBlockLoading(this@GroupQuestionListingActivity)
                                    .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                                    .subscribeSuccess {
                                        // A question created successfully is inserted at the top
                                        // of the list, using the same reply callback as the paged
                                        // cells.
                                        groupQuestionListingRv.addCell(0, GroupQuestionCell(it, isGroupMember, object: GroupQuestionCellCallback{
                                            override fun onReplyClick(position: Int, dataGroupQuestion: DataGroupQuestion) {
                                                this@GroupQuestionListingActivity.onReplyClick(position, dataGroupQuestion)
                                            }
                                        }))

                                        // The dialog is dismissed only on success, so after an
                                        // error the typed text is still there.
                                        fragment.dismiss()
                                    }
                        }
                    }
                })
                fragment.show(supportFragmentManager, "text_input")
            }
        }
    }

    /**
     * Does nothing beyond calling the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The position is captured when the reply is clicked and is used again only after the request
     * completes.
     */
    fun onReplyClick(position: Int, dataGroupQuestion: DataGroupQuestion) {
        val fragment = GeneralTextInputDialogFragment.newInstance(getString(R.string.group_reply))
        fragment.setCallback(object: GeneralTextInputDialogFragmentCallback {
            override fun onConfirm(editable: Editable) {
                if (editable.isNotEmpty()) {
                    groupVm.createGroupAnswer(dataGroupQuestion.id, editable.toString()).uiThread()
                            .showError(this@GroupQuestionListingActivity)
                            .showBlockLoading(this@GroupQuestionListingActivity)
                            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                            .subscribeSuccess {
                                // The answer is added to the question's group_answers list.
                                // Reassigning the item and then notifying makes that cell rebind
                                // and show the new answer.
                                val cell = groupQuestionListingRv.getCell(position)
                                dataGroupQuestion.group_answers.add(it)

                                cell.item = dataGroupQuestion
                                groupQuestionListingRv.notifyItemChange(cell)

                                fragment.dismiss()
                            }
                }
            }
        })
        fragment.show(supportFragmentManager, "text_input")
    }

}
