/*
 * Shows one group's details and changes the available actions depending on whether the signed-in
 * user owns the group, has joined it, or neither. onCreate works out the group id, puts it on
 * groupVm and subscribes to groupVm's group stream. It then either hands over a group serialized
 * by the caller or fetches one. bindView reads the current group synchronously from groupVm and
 * rebuilds every section, so it may only run once groupVm holds a group. Child screens are opened
 * for a result, and onActivityResult then either finishes with the caller's list position or
 * refetches the group and stores it as this screen's result.
 */
package com.weltario.weltario.group.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.group.fragment.GroupDetailOwnerMenuFragment
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.user.view.UserRowCellView
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose.autoDisposable

import kotlinx.android.synthetic.main.activity_group_detail.*

import java.net.URLEncoder

class GroupDetailActivity : LanguageSupportActivity() {
    /**
     * Public and lateinit. It is assigned in onCreate, so any read before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var groupVm: GroupViewModel
    private lateinit var userVm: UserViewModel
    /**
     * Index supplied by the caller under Constants.POSITION, or -1 when the extra is missing. It
     * is passed on to GroupApplicationActivity and placed in every result intent so the caller can
     * tell which entry changed.
     */
    private var position = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_group_detail)
        // Both view models are scoped to this activity through ViewModelProviders, so they outlive
        // configuration changes such as rotation instead of being recreated with the activity.
        groupVm = ViewModelProviders.of(this).get(GroupViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // Falls back to 0 when the extra is absent. That value and the "group_id" query value read
        // from an app link both go to Constants.localIdOrQueryId, and its result becomes the id
        // actually used.
        var group_id = intent.getIntExtra(Constants.GROUP_ID_TAG, 0)
        group_id = Constants.localIdOrQueryId(group_id ,Constants.getAppLinkQueryId(this, "group_id", GroupListingActivity::class.java))


        // Null when the caller sent no group. When it is present, the cast to DataGroup below
        // assumes that type and throws ClassCastException for anything else.
        val group = intent.getSerializableExtra(Constants.GROUP_TAG)
        position = intent.getIntExtra(Constants.POSITION, -1)
        // Assigned before either the subscription or the call to getGroup below, so both already
        // see this id.
        groupVm.groupId = group_id
        // GroupDetailActivityGroupConsumer is attached before a group is supplied or fetched in the next lines, and
        // it is disposed when the activity is destroyed.
        groupVm.getGroupObservable().uiThread().`as`(autoDisposable(onDestroyScopeProvide)).subscribe(GroupDetailActivityGroupConsumer<DataGroup>(this))
        // A group serialized by the caller is shown directly. Without one, the group is fetched
        // behind a blocking loader, and failures go to GroupDetailActivityNoOpConsumer.
        if(group != null){
            groupVm.setGroup(group as DataGroup)
        }else{
            groupVm.getGroup().uiThread().showBlockLoading(this).`as`(autoDisposable(onDestroyScopeProvide)).subscribe(GroupDetailActivityNoOpConsumer)
        }

        back.setOnClickListener {
            finish()
        }

        // The link is built when the button is clicked, so it reflects the group as it is then,
        // not as it was in onCreate.
        share.setOnClickListener {
            // Only the title is URL-encoded. For example, id 12, name "Tokyo Trip", 3 of 8
            // participants gives "...=12&...=Tokyo+Trip&...=3/8&..." followed by the server
            // locale.
            val buildUrl = Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_GROUP + "?" +
                    Constants.SHARE_LINK_PARAMETER_GROUP_ID +"=" + groupVm.getGroupSync().id + "&" +
                    Constants.SHARE_LINK_PARAMETER_TITLE +"=" + URLEncoder.encode(groupVm.getGroupSync().group_name,"UTF-8") + "&" +
                    Constants.SHARE_LINK_PARAMETER_DESCRIPTION +"=" + groupVm.getGroupSync().number_of_participant + "/" + groupVm.getGroupSync().number_of_participant_max + "&" +
                    Constants.SHARE_LINK_PARAMETER_LOCALE +"=" + WeltarioPreferenceManager.getServerNeededLocale()
            // The share_text_group format string receives the user's name and then the URL, so its
            // placeholders must follow that order.
            val shareText = getString(R.string.share_text_group, SelfUserRepository.getUserName(this), buildUrl)
            shareText(shareText)
        }
    }

    /**
     * Rebuilds the whole screen from groupVm.getGroupSync() and can be called again after a
     * refetch. Dynamic lists are cleared before they are refilled, and each visibility or listener
     * is set on every branch so nothing left over from the previous group remains.
     */
    fun bindView(){
        val dataGroup = groupVm.getGroupSync()

        // When the group has no image of its own, the destination city's image is shown instead.
        // Both calls use empty_item as the placeholder.
        if(dataGroup.image != null){
            group_image.loadWithGlideDrawable(dataGroup.image?.url, R.drawable.empty_item)
        }else{
            group_image.loadWithGlideDrawable(dataGroup.destination_city.image?.url , R.drawable.empty_item)
        }

        group_name.setText(dataGroup.group_name)
        group_departure.setText(getString(R.string.group_detail_departure, dataGroup.departure_date.toddmmyyyyy(2), dataGroup.departure))
        group_detail_description.setText(dataGroup.group_description)
        group_detail_city.setText(dataGroup.destination_city.name.parse())
        // Joined in this order, e.g. symbol "¥", expenditure 5000 → "¥5000" + per_day text + " ("
        // + local_currency text + ")".
        group_detail_expenditure.setText(
                dataGroup.destination_city.currency.symbol +
                dataGroup.expenditure +
                        getString(R.string.per_day) + " (" + getString(R.string.local_currency) + ")")

        val ownerUserId = dataGroup.user_id
        val selfUserId = SelfUserRepository.getUserID()
        // A null self id never counts as ownership, so a missing id cannot match the group's
        // user_id.
        if( selfUserId != null && ownerUserId == selfUserId){
            // I am shown as owner
            group_handle_application.visibility = View.VISIBLE
            group_handle_application.setOnClickListener {
                // Owner only. The pending-applicant screen receives the full group, and
                // REFRESH_IF_UPDATED makes a successful return refetch the group.
                startActivityForResult(Intent(this, GroupMemberPendingListingActivity::class.java).putExtra(Constants.GROUP_TAG, dataGroup), GroupListingActivity.REFRESH_IF_UPDATED)
            }
        }else{
            group_handle_application.visibility = View.GONE
        }

        // Shown as current/maximum, e.g. 3 joined out of 8 allowed gives "3/8".
        group_participant_number.setText(dataGroup.number_of_participant.toString() + "/" + dataGroup.number_of_participant_max.toString())
        group_owner_image.loadWithGlideDrawable(dataGroup.user.image?.url, R.drawable.icon_profile2)
        group_owner_name_head.setText(dataGroup.group_owner.name+ " (" + getString(R.string.group_owner) + ")")
        group_owner_view_btn.setOnClickListener {
            // The owner flag sent here comes from group_owner.user.userid, while the edit button
            // further down uses dataGroup.user_id. Both flags are worked out when the button is
            // clicked.
            startActivityForResult( Intent(this, GroupMemberDetailActivity::class.java)
                    .putExtra(Constants.GROUP_TAG, dataGroup)
                    .putExtra(Constants.GROUP_MEMBER_TAG, dataGroup.group_owner)
                    .putExtra(Constants.IS_GROUP_MEMBER_TAG, dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED)
                    .putExtra(Constants.IS_GROUP_OWNER_TAG, dataGroup.group_owner.user.userid == SelfUserRepository.getUserID()), GroupListingActivity.REFRESH_IF_UPDATED)
        }

        group_owner_name.setText(dataGroup.group_owner.name)
        group_owner_language.setText(dataGroup.group_owner.language)
        group_owner_gender.setText(GroupListingActivity.genderIndexToText(this, dataGroup.group_owner.gender))
        group_owner_age.setText(dataGroup.group_owner.age.toString())
        group_owner_self_introduction.setText(dataGroup.group_owner.description)

        // Member
        group_member_list_layout.removeAllViews()
        // Member rows are recreated on each bind, and the removeAllViews just above keeps a rebind
        // from adding duplicate rows. Each row is full width with a 10dp top margin.
        dataGroup.group_members.forEach { groupMember ->
            val member_cell = UserRowCellView(this)
            member_cell.bindView(groupMember.name, groupMember.user.image?.url )

            val member_layout_params = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            member_layout_params.setMargins(0, Util.convertDPtoPX(10, this),0, 0)
            member_cell.layoutParams = member_layout_params

            // Request code 300 only reloads the group through GroupDetailActivityResultLambda. Unlike
            // 400, it sets no result.
            member_cell.button.setOnClickListener {
                startActivityForResult(Intent(this, GroupMemberDetailActivity::class.java)
                        .putExtra(Constants.GROUP_TAG, dataGroup)
                        .putExtra(Constants.GROUP_MEMBER_TAG, groupMember)
                        .putExtra(Constants.IS_GROUP_MEMBER_TAG, dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED)
                        .putExtra(Constants.IS_GROUP_OWNER_TAG, dataGroup.group_owner.user.userid == SelfUserRepository.getUserID()), GroupListingActivity.UPDATE_GROUP_MEMBER_STATUS_REQUEST_CODE)
            }

            group_member_list_layout.addView(member_cell)
        }

        // Reference Itinerary
        if(dataGroup.itinerary_id != null){
            // Only itinerary_id is checked, so itinerary must be non-null whenever the id is set
            // or the !! throws NullPointerException.
            group_detail_reference_itinerary_view.bindView(dataGroup.itinerary!!)
            group_detail_reference_itinerary_view.visibility = View.VISIBLE
            group_detail_no_reference_itinerary.visibility = View.GONE
            group_detail_reference_itinerary_view.setOnClickListener {
                // The click handler captures this bind's dataGroup, so it opens the itinerary that
                // was current when the view was bound.
                ViewItinActivity.startItinView(this@GroupDetailActivity, dataGroup.itinerary_id)
            }
        }else{
            group_detail_reference_itinerary_view.visibility = View.GONE
            group_detail_no_reference_itinerary.visibility = View.VISIBLE
        }



        // Discussion
        group_discussion_list_layout.removeAllViews()
        // The discussion section, including its submit area, is shown only to joined members.
        // Everyone else gets the section as GONE.
        if(dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
            // I am group member
            group_discussion_section_layout.visibility = View.VISIBLE
            group_discussion_submit_layout.visibility = View.VISIBLE
            group_discussion_submit_btn.setOnClickListener(SendDiscussionClickListener(this))

            // isNullOrEmpty treats a null list like an empty one, so both show the no-discussion
            // placeholder and hide the expand link.
            if(dataGroup.group_discussions.isNullOrEmpty()) {
                group_discussion_expand.visibility = View.GONE
                group_discussion_list_layout.visibility = View.GONE
                group_detail_no_discussion.visibility = View.VISIBLE
            }else{
                group_discussion_expand.visibility = View.VISIBLE
                group_discussion_expand.setOnClickListener {
                    // Open Group Discussion Listing Activity
                    val intent = Intent(this, GroupDiscussionListingActivity::class.java)
                    intent.putExtra(Constants.GROUP_ID_TAG, dataGroup.id)
                    // The full discussion listing receives only the group id. A successful return
                    // refetches the group through REFRESH_IF_UPDATED.
                    startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                }
                group_discussion_list_layout.visibility = View.VISIBLE
                group_detail_no_discussion.visibility = View.GONE

                dataGroup.group_discussions.forEach { group_discussion ->
                    group_discussion_list_layout.addView(createDiscussionView(group_discussion))
                }
            }
            // setup user_image for new discussion
            group_discussion_user_image.loadWithGlideDrawable(SelfUserRepository.getUserImageUrl(), R.drawable.icon_profile2)
        }else{
            // not a group member
            group_discussion_section_layout.visibility = View.GONE
        }



        // Q and A
        if(dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
            // as group member, do not need to show question submission
            q_and_a_submit_layout.visibility = View.GONE
        }else{
            // not group member, enable raising a group question
            q_and_a_submit_layout.visibility = View.VISIBLE
            group_q_and_a_raise_question.setOnClickListener(SendQuestionClickListener(this))
        }

        // Anyone can see questions, but only joined members get a reply link on each one. With no
        // questions, the list is hidden and the placeholder is shown.
        if(!dataGroup.group_questions.isNullOrEmpty()) {
            group_q_and_a_expand.setOnClickListener {
                val intent = Intent(this, GroupQuestionListingActivity::class.java)
                intent.putExtra(Constants.IS_GROUP_MEMBER_TAG, dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED)
                intent.putExtra(Constants.GROUP_ID_TAG, dataGroup.id)
                // Whether the user is a member is sent along, so the question listing can match
                // the reply rules used here.
                startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
            }

            group_q_and_a_list_layout.visibility = View.VISIBLE
            // Clearing happens after the list is made visible but before any rows are added, so on
            // a rebind all questions and answers are rebuilt from the new group.
            group_q_and_a_list_layout.removeAllViews()
            group_detail_no_q_and_a.visibility = View.GONE
            dataGroup.group_questions.forEach {group_question ->
                val question_view = createQuestionView(group_question)
                if(dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED){
                    question_view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility = View.VISIBLE
                    // Each reply listener is given its own question, so a click replies to that
                    // question and not to whichever was bound last.
                    question_view.findViewById<TextView>(R.id.group_q_and_a_reply).setOnClickListener(GroupDetailActivityReplyClick(this, group_question))
                }else{
                    question_view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility = View.GONE
                }
                group_q_and_a_list_layout.addView(question_view)

                // Add Answer if applicable
                group_question.group_answers.forEach {  answer ->
                    val layout_params = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
                    layout_params.setMargins( 0,Util.convertDPtoPX(14, this),0,0)
                    // Answers reuse the question cell layout but get the group_a label and
                    // background and have their reply link hidden. They are added straight after
                    // their question in the same flat layout, so the list reads: question, its
                    // answers, the next question, and so on.
                    val answer_view = LayoutInflater.from(this).inflate(R.layout.group_q_and_a_cell, group_q_and_a_list_layout, false)
                    answer_view.layoutParams = layout_params

                    answer_view.findViewById<TextView>(R.id.q_and_a_type).setText(getString(R.string.group_a))
                    answer_view.findViewById<TextView>(R.id.q_and_a_type).setBackground(ContextCompat.getDrawable(this, R.drawable.group_detail_q_and_a_a_bg))
                    answer_view.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(answer.group_member.user.image?.url, R.drawable.icon_profile2)
                    answer_view.findViewById<TextView>(R.id.user_name).setText(answer.group_member.name)
                    answer_view.findViewById<TextView>(R.id.group_q_and_a).setText(answer.answer)
                    answer_view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility = View.GONE
                    group_q_and_a_list_layout.addView(answer_view)
                }
            }
        }else{
            group_q_and_a_list_layout.visibility = View.GONE
            group_detail_no_q_and_a.visibility = View.VISIBLE
        }

        // Repeats the submit-area visibility set above for the same condition. For non-members
        // this block also loads the user's own image next to the question box.
        if(dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
            // as group member, do not need to show question submission
            q_and_a_submit_layout.visibility = View.GONE
        }else {
            q_and_a_submit_layout.visibility = View.VISIBLE

            // setup user_image for new question
            group_q_and_a_user_image.loadWithGlideDrawable(SelfUserRepository.getUserImageUrl(), R.drawable.icon_profile2)
        }


        // Regardless of group status, if you are owner, show setting
        action_btn.visibility = View.VISIBLE
        // Reset on every bind because only the joined branch sets it to true. Without this, a
        // rebind after leaving the group would keep the activated look. Visibility is reset just
        // above for the same reason, since some branches set it to GONE.
        action_btn.isActivated = false
        if( selfUserId != null && ownerUserId == selfUserId){
            // I am shown as owner
            action_btn.setText(getString(R.string.edit_action))
            action_btn.setOnClickListener{
                val menu = GroupDetailOwnerMenuFragment()
                // Owners get the edit menu whatever the group's status, because this check comes
                // before any my_status test.
                menu.show(supportFragmentManager)
            }
        }else{
            // I am not shown as owner
            if(dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_NONE){
                // A non-member sees no apply button while the group is full. Otherwise the button
                // opens the application screen.
                if(dataGroup.status == GroupListingActivity.GROUP_STATUS_FULL){
                    action_btn.visibility = View.GONE
                }else {
                    action_btn.setText(getString(R.string.group_apply))
                    action_btn.setOnClickListener {
                        // The group id and the caller's position are passed on.
                        // APPLY_GROUP_REQUEST_CODE makes a successful return finish this screen as
                        // well.
                        startActivityForResult(Intent(this, GroupApplicationActivity::class.java).putExtra(Constants.GROUP_ID_TAG, dataGroup.id).putExtra(Constants.POSITION, position), GroupListingActivity.APPLY_GROUP_REQUEST_CODE)
                    }
                }
            }else if(dataGroup.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED){
                action_btn.isActivated = true
                action_btn.setText(getString(R.string.quit_group))
                // A joined member gets an activated "quit" button whose listener receives this
                // bind's group.
                action_btn.setOnClickListener(QuitGroupClickListener(this, dataGroup))
            }else {
                // Any other my_status value hides the action button completely.
                action_btn.visibility = View.GONE
            }
        }

    }

    /**
     * Inflates against the discussion list so the layout params resolve, but with attachToRoot
     * false, leaving it to the caller to add the view. The params are then replaced by full width
     * with a 10dp top margin.
     */
    fun createDiscussionView(group_discussion: DataGroupDiscussion): View{
        val layout_params = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layout_params.setMargins( 0,Util.convertDPtoPX(10, this),0,0)
        val discussion_view = LayoutInflater.from(this).inflate(R.layout.group_discussion_cell, group_discussion_list_layout, false)
        discussion_view.layoutParams = layout_params
        discussion_view.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(group_discussion.group_member.user.image?.url, R.drawable.icon_profile2)
        discussion_view.findViewById<TextView>(R.id.user_name).setText(group_discussion.group_member.name)
        discussion_view.findViewById<TextView>(R.id.discussion).setText(group_discussion.discussion)
        return discussion_view
    }

    /**
     * Builds a question cell the same way, with a 14dp top margin and the group_q label and
     * background. The reply link's visibility and listener are left to the caller.
     */
    fun createQuestionView(group_question: DataGroupQuestion): View{
        val layout_params = ConstraintLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        layout_params.setMargins( 0,Util.convertDPtoPX(14, this),0,0)
        val question_view = LayoutInflater.from(this).inflate(R.layout.group_q_and_a_cell, group_q_and_a_list_layout, false)
        question_view.layoutParams = layout_params
        question_view.findViewById<TextView>(R.id.q_and_a_type).setText(getString(R.string.group_q))
        question_view.findViewById<TextView>(R.id.q_and_a_type).setBackground(ContextCompat.getDrawable(this, R.drawable.group_detail_q_and_a_q_bg))
        question_view.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(group_question.user.image?.url, R.drawable.icon_profile2)
        question_view.findViewById<TextView>(R.id.user_name).setText(group_question.user.name)
        question_view.findViewById<TextView>(R.id.group_q_and_a).setText(group_question.question)
        return question_view
    }

    /**
     * Only RESULT_OK is acted on. A cancelled or failed child screen leaves this screen and its
     * result as they are.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                GroupListingActivity.APPLY_GROUP_REQUEST_CODE -> {
                    // From Application
                    // Group Application Finish, back to listing
                    val returnIntent = Intent()
                    // Finishing here sends the original position back, so the listing can update
                    // the entry the user applied to.
                    returnIntent.putExtra(Constants.POSITION, position)
                    setResult(Activity.RESULT_OK, returnIntent)
                    finish()
                }
                // Returning from a member's detail screen refetches the group behind a blocking
                // loader and passes it to GroupDetailActivityResultLambda. No result is set for
                // the caller.
                GroupListingActivity.UPDATE_GROUP_MEMBER_STATUS_REQUEST_CODE -> {
                    // Return from Group Member Detail
                    groupVm.getGroup().uiThread().showBlockLoading(this).`as`(autoDisposable(onDestroyScopeProvide)).subscribeSuccess(GroupDetailActivityResultLambda)
                }
                GroupListingActivity.REFRESH_IF_UPDATED -> {
                    // The result is set but the screen stays open, so it reaches the caller when
                    // the user leaves. If several refreshes happen, the last refetched group and
                    // the position replace any earlier result.
                    groupVm.getGroup().uiThread().showBlockLoading(this).`as`(autoDisposable(onDestroyScopeProvide)).subscribeSuccess{
                        setResult(Activity.RESULT_OK, Intent().putExtra(Constants.POSITION, position).putExtra(Constants.GROUP_TAG, it))
                    }
                }
            }
        }
    }
}
