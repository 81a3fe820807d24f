/*
 * Reads the member and two flags from the intent, hands the member to GroupMemberViewModel, and
 * fills the profile views straight from the member object. The approve and reject buttons are
 * wired only for an owner viewing a pending member. Both buttons go through updateStatus, which
 * builds the update from the status alone, shows blocking loading and errors, and finishes on
 * success. The subscription is bound to the activity's destroy scope through AutoDispose.
 */
package com.weltario.weltario.group.activities

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import com.uber.autodispose.AutoDispose
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.group.data.DataGroupMember
import com.weltario.weltario.group.data.DataGroupMemberForUpdate
import com.weltario.weltario.group.viewModels.GroupMemberViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.showError
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.loadWithGlideDrawable

/**
 * One member or applicant of a group, opened from the group detail and the pending list. The
 * contacts are shown only to the group's owner and members. The owner approves or rejects a
 * pending application here; that ends with RESULT_OK, so the caller reloads the group.
 */
class GroupMemberDetailActivity : LanguageSupportActivity() {

    companion object {
        // A rejected member; pending and approved are GroupListingActivity's.
        const val STATUS_REJECTED = 2
    }

    private lateinit var groupMemberVm: GroupMemberViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_member_detail)

        // The member extra is required: the plain cast throws if it is missing or of another type.
        val member = intent.getSerializableExtra(Constants.GROUP_MEMBER_TAG) as DataGroupMember
        // Both flags default to false, so without these extras the contacts and the action buttons
        // are hidden.
        val isGroupOwner = intent.getBooleanExtra(Constants.IS_GROUP_OWNER_TAG, false)
        val isGroupMember = intent.getBooleanExtra(Constants.IS_GROUP_MEMBER_TAG, false)
        groupMemberVm = ViewModelProviders.of(this).get(GroupMemberViewModel::class.java)
        groupMemberVm.setGroupMember(member)

        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(member.user.image?.url, R.drawable.icon_profile2)
        findViewById<TextView>(R.id.user_name).text = member.name
        findViewById<TextView>(R.id.group_member_language).text = member.language
        // The numeric gender is turned into display text by the helper that GroupListingActivity
        // provides.
        findViewById<TextView>(R.id.group_member_gender).text = GroupListingActivity.genderIndexToText(this, member.gender)
        findViewById<TextView>(R.id.group_member_age).text = member.age.toString()
        findViewById<TextView>(R.id.group_member_self_introduction).text = member.description

        val contact = findViewById<TextView>(R.id.group_member_contact)
        if (isGroupOwner || isGroupMember) {
            // Null fields are dropped, so a member with only contact1 and social_media2 set gets
            // two lines; an empty string still counts as an entry.
            contact.text = listOfNotNull(member.contact1, member.contact2, member.contact3, member.contact4,
                    member.social_media1, member.social_media2).joinToString("\n")
        } else {
            contact.visibility = View.GONE
        }

        val approve = findViewById<Button>(R.id.group_member_approve_btn)
        val reject = findViewById<Button>(R.id.group_member_reject_btn)
        // Both conditions have to hold; an owner viewing an approved member sees neither button.
        if (isGroupOwner && member.status == GroupListingActivity.GROUP_MEMBER_STATUS_PENDING) {
            approve.setOnClickListener { updateStatus(GroupListingActivity.GROUP_MEMBER_STATUS_APPROVED) }
            reject.setOnClickListener { updateStatus(STATUS_REJECTED) }
        } else {
            approve.visibility = View.GONE
            reject.visibility = View.GONE
        }
    }

    private fun updateStatus(status: Int) {
        // Only the status is set on the update object, and the view model applies it to the member
        // given in onCreate.
        groupMemberVm.updateGroupMember(DataGroupMemberForUpdate(status = status))
                .showBlockLoading(this)
                .showError(this)
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeSuccess {
                    // RESULT_OK is set only on success; on an error the activity stays open and
                    // the error is shown.
                    setResult(Activity.RESULT_OK)
                    finish()
                }
    }
}
