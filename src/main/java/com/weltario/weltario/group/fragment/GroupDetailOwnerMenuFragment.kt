/*
 * Shows the owner's action menu for a group as a picker dialog with three cells: edit the group,
 * handle pending applications, and quit the group. The group is read from the GroupViewModel
 * scoped to the host activity, so the menu sees the same group the detail screen holds. The edit
 * and application cells close the menu and start another activity with REFRESH_IF_UPDATED, so the
 * host can reload when it gets the result. The quit cell first asks for confirmation. Only on a
 * confirmed and successful delete does it set RESULT_OK and finish the host activity.
 */
package com.weltario.weltario.group.fragment

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.activities.GroupDetailActivity
import com.weltario.weltario.group.activities.GroupEditActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.activities.GroupMemberPendingListingActivity
import com.weltario.weltario.group.viewModels.GroupMemberViewModel
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.itin.cells.ItinMenuCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

class GroupDetailOwnerMenuFragment : PickerDialogFragment() {
    /**
     * Assigned in onDialogCreated before any cell exists, so every click handler can read it.
     */
    private lateinit var groupVm: GroupViewModel

    override fun onDialogCreated() {
        super.onDialogCreated()
        // Both branches resolve to the hosting activity, so ViewModelProviders returns the
        // activity-scoped instance the detail screen already uses rather than a new one owned by
        // this dialog.
        groupVm = (if (context is GroupDetailActivity) {
            context as GroupDetailActivity
        } else {
            requireActivity()
        }).run {
            ViewModelProviders.of(this).get(GroupViewModel::class.java)
        }
        // All three slots are filled below, so the later filterNotNull only turns the array into a
        // non-null list for addCells.
        val cells = arrayOfNulls<ItinMenuCell>(3).apply {
            val cellDefaultColor = 0xff2c78f3.toInt()
            this[0] = ItinMenuCell(R.string.group_edit_detail, cellDefaultColor).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<Int> {
                    override fun onCellClicked(item: Int) {
                        dismiss()
                        val intent = Intent(requireActivity(), GroupEditActivity::class.java)
                        // getGroupSync() reads the current group at click time, so the edit screen
                        // gets the id of the group as it is now, not as it was when the menu
                        // opened.
                        intent.putExtra(Constants.GROUP_ID_TAG, groupVm.getGroupSync().id)
                        // Launching from the activity sends the result to GroupDetailActivity's
                        // onActivityResult; otherwise the result comes back to this fragment
                        // through its own startActivityForResult.
                        if (context is GroupDetailActivity) {
                            (context as GroupDetailActivity)
                                .startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                        } else {
                            startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                        }
                    }
                })
            }

            this[1] = ItinMenuCell(R.string.handle_application, cellDefaultColor).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<Int> {
                    override fun onCellClicked(item: Int) {
                        dismiss()
                        // The whole group object is passed, not just its id as in the edit cell,
                        // under GROUP_TAG.
                        val group = groupVm.getGroupSync()
                        val intent = Intent(requireActivity(), GroupMemberPendingListingActivity::class.java)
                        intent.putExtra(Constants.GROUP_TAG, group)
                        if (context is GroupDetailActivity) {
                            (context as GroupDetailActivity)
                                .startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                        } else {
                            startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                        }
                    }
                })
            }
            // Unlike the other cells, this one does not dismiss the menu up front. Backing out of
            // the confirmation therefore leaves the menu open.
            this[2] = ItinMenuCell(R.string.quit_group, 0xffb21515.toInt()).apply {
                setOnCellClickListener(object : SimpleCell.OnCellClickListener<Int> {
                    override fun onCellClicked(item: Int) {
                        val dialog = GeneralConfirmCancelDialogFragment.newInstance(
                            getString(R.string.group_quit_confirmation),
                            getString(R.string.gropu_quit_confirmation_info_leader),
                            R.drawable.ic_warning,
                            getString(R.string.group_quit_confirm),
                            getString(R.string.back)
                        ).apply {
                            // The confirm text uses the same red as the quit cell.
                            setConfirmTextColor(0xffb21515.toInt())
                            this.setConfirmOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View?) {
                                    val memberVm =
                                        ViewModelProviders.of(this@GroupDetailOwnerMenuFragment.requireActivity()).get(GroupMemberViewModel::class.java)
                                    // The owner's id is assigned before deleteGroupMember(), which
                                    // takes no id of its own, so the membership removed is the
                                    // group owner's.
                                    memberVm.groupMemberId = groupVm.getGroupSync().group_owner.id

                                    // uiThread moves results to the main thread and
                                    // showBlockLoading blocks the activity while the request runs.
                                    // AutoDispose ends the subscription when the host activity's
                                    // destroy scope fires, so a success arriving after destruction
                                    // is not delivered.
                                    memberVm.deleteGroupMember()
                                        .uiThread()
                                        .showBlockLoading(this@GroupDetailOwnerMenuFragment.requireActivity())
                                        .`as`(AutoDispose.autoDisposable((this@GroupDetailOwnerMenuFragment.context as LanguageSupportActivity).onDestroyScopeProvide))
                                        .subscribeSuccess {
                                            // Only a successful quit closes the menu and the
                                            // screen; showBlockLoading pops the loader on an error.
                                            //Real place to success quit
                                            this@apply.dismiss()
                                            this@GroupDetailOwnerMenuFragment.dismiss()
                                            // The result is set before finish() so the screen that
                                            // opened this one receives RESULT_OK.
                                            this@GroupDetailOwnerMenuFragment.requireActivity().setResult(Activity.RESULT_OK)
                                            (this@GroupDetailOwnerMenuFragment.context as LanguageSupportActivity).popLoadingDialog()
                                            (this@GroupDetailOwnerMenuFragment.context as LanguageSupportActivity).finish()
                                        }
                                }
                            })
                        }
                        // The menu stays visible underneath the confirmation until the quit
                        // succeeds.
                        dialog.show(requireFragmentManager(), "general_confirm_cancel_dialog")
                    }
                })
            }
        }.toList()

        addCells(cells.filterNotNull())
    }

    /**
     * No confirm button is needed, because each cell acts as soon as it is clicked.
     */
    override fun needConfirmButton(): Boolean {
        return false
    }
    override fun getTitleResourceId(): Int? = R.string.edit_action
    override fun getTitleIconResId(): Int? = R.drawable.itin_ic_share
}
