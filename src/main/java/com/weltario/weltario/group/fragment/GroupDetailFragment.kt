/*
 * Shows one group's details and the actions open to the current user, from sharing and applying to
 * posting discussions and questions or quitting. newInstance packs a group id, an optional
 * already-loaded DataGroup and a list position into the arguments. onCreate hands these to a
 * GroupViewModel and subscribes to its group stream, so each group the view model emits is redrawn
 * by bindView. bindView reads the current group through getGroupSync and rebuilds every section:
 * the header, owner, members, itinerary, discussions, questions with their answers, and the main
 * action button, whose role depends on ownership, membership and fullness. Actions open other
 * activities for a result, and onActivityResult either pops this fragment or reloads the group,
 * which then reaches the screen through the same subscription.
 */
package com.weltario.weltario.group.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders

import com.weltario.weltario.Constants
import com.weltario.weltario.Constants.GROUP_ID_TAG
import com.weltario.weltario.Constants.GROUP_MEMBER_TAG
import com.weltario.weltario.Constants.GROUP_TAG
import com.weltario.weltario.Constants.IS_GROUP_MEMBER_TAG
import com.weltario.weltario.Constants.IS_GROUP_OWNER_TAG
import com.weltario.weltario.Constants.POSITION
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.group.activities.GroupApplicationActivity
import com.weltario.weltario.group.activities.GroupDiscussionListingActivity
import com.weltario.weltario.group.activities.GroupListingActivity
import com.weltario.weltario.group.activities.GroupMemberDetailActivity
import com.weltario.weltario.group.activities.GroupMemberPendingListingActivity
import com.weltario.weltario.group.activities.GroupQuestionListingActivity
import com.weltario.weltario.group.data.DataGroup
import com.weltario.weltario.group.data.DataGroupDiscussion
import com.weltario.weltario.group.data.DataGroupQuestion
import com.weltario.weltario.group.viewModels.GroupViewModel
import com.weltario.weltario.itin.activities.ViewItinActivity
import com.weltario.weltario.itin.view.ItinCellView
import com.weltario.weltario.main.fragments.AutoDisposeFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.user.view.UserRowCellView
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.loadWithGlideDrawable
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.toddmmyyyyy
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose

import de.hdodenhof.circleimageview.CircleImageView

import java.net.URLEncoder

class GroupDetailFragment : AutoDisposeFragment() {
    /**
     * List position handed in by newInstance, or -1 when none was given; it is not used here
     * except to be passed on to GroupApplicationActivity with the apply request.
     */
    private var position: Int = -1

    /**
     * Internal rather than private, so code elsewhere in the module can reach it;
     * GroupDetailReplyClickListener is given this fragment. Assigned in onCreate, so reading it
     * earlier throws UninitializedPropertyAccessException.
     */
    internal lateinit var groupVm: GroupViewModel
    private lateinit var userVm: UserViewModel

    companion object {

        /**
         * The shown code fills the arguments that onCreate reads with !! only here, so a fragment
         * created any other way throws in onCreate. Passing dataGroup lets the screen fill without
         * calling getGroup; leaving it null makes onCreate fetch the group by groupId instead. For
         * example newInstance(42) stores id 42, position -1 and a null group.
         */
        fun newInstance(
            groupId: Int,
            dataGroup: DataGroup? = null,
            position: Int = -1
        ): GroupDetailFragment {

            val instance =
                GroupDetailFragment()
            val arg = Bundle()
            arg.putInt(GROUP_ID_TAG, groupId)
            arg.putInt(POSITION, position)
            // A null dataGroup is stored as a null Serializable, and getSerializable gives it back
            // as null, which selects the fetch path in onCreate.
            arg.putSerializable(GROUP_TAG, dataGroup)
            instance.arguments = arg
            return instance
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // ViewModelProviders.of(this) scopes both view models to this fragment, so they outlive
        // configuration changes as long as the fragment does.
        groupVm = ViewModelProviders.of(this)
            .get(GroupViewModel::class.java)
        userVm = ViewModelProviders.of(this)
            .get(UserViewModel::class.java)


        // The -1 applies only when a key is absent; arguments itself must be non-null or each !!
        // here throws.
        val groupId = arguments!!.getInt(GROUP_ID_TAG, -1)
        val dataGroup = arguments!!.getSerializable(GROUP_TAG)
        position = arguments!!.getInt(POSITION, -1)

        // The id is stored before setGroup or getGroup below run, so the view model holds the
        // right id from the first load on.
        groupVm.groupId = groupId
        // Each emitted group triggers a full redraw on the UI thread. AutoDispose ties the
        // subscription to scopeProvider so it is disposed when that scope ends. bindView reaches
        // every view through requireView, so an emission must not arrive before onCreateView has
        // returned a view.
        groupVm.getGroupObservable().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            bindView()
        }

        // Both branches end with the view model being given a group; only the fetch shows block
        // loading, and its subscriber is empty because drawing happens through the subscription
        // above.
        if(dataGroup != null) {
            // The cast expects the serialized argument to be a DataGroup, as newInstance stores
            // it; any other type throws ClassCastException.
            groupVm.setGroup(dataGroup as DataGroup)
        }
        else {
            groupVm.getGroup()
                .uiThread()
                .showBlockLoading(requireActivity())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe { }
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated without attaching, as onCreateView requires; no group data is bound here, that
        // waits for bindView.
        val retView = inflater.inflate(R.layout.activity_group_detail, container, false)

        // fragmentManager is null once the fragment is detached, and then the tap does nothing.
        retView.findViewById<ImageView>(R.id.back)
            .setOnClickListener { this@GroupDetailFragment.fragmentManager?.popBackStack() }

        retView.findViewById<ImageView>(R.id.share)
            .setOnClickListener {
                // Builds the share URL from the group held at the moment of the tap: its id, its
                // URL-encoded name, its participant count as current/max, and the server locale.
                // For a group with id 7, name "Summer Trip" and 3 of 8 places filled, the query
                // carries 7, Summer+Trip and 3/8; the slash in the count is left as is.
                val longUrl = Constants.SHARE_LINK +
                        (Constants.SHARE_LINK_MODULE_GROUP +
                                "?" +
                                Constants.SHARE_LINK_PARAMETER_GROUP_ID +
                                "=" +
                                groupVm.getGroupSync().id +
                                "&" +

                                Constants.SHARE_LINK_PARAMETER_TITLE +
                                "=" +
                                URLEncoder.encode(groupVm.getGroupSync().group_name, "UTF-8") +
                                "&" +
                                Constants.SHARE_LINK_PARAMETER_DESCRIPTION +
                                "=" +
                                groupVm.getGroupSync().number_of_participant +
                                "/" +
                                groupVm.getGroupSync().number_of_participant_max +
                                "&" +
                                Constants.SHARE_LINK_PARAMETER_LOCALE +
                                "=" +
                                WeltarioPreferenceManager.getServerNeededLocale())

                // The URL is put into the share_text_group string together with the signed-in
                // user's name, and the result goes to shareText on the tapped view's context.
                it.context.shareText(
                    getString(
                        R.string.share_text_group,
                        SelfUserRepository.getUserName(
                            requireActivity()
                        ), longUrl
                    )
                )
            }


        return retView
    }


    /**
     * Runs again for every emitted group, so each section must fully reset its views: lists are
     * cleared before being refilled, and visibilities are set in both branches of each condition.
     */
    private fun bindView() {

        val group = groupVm.getGroupSync()

        // Uses the destination city's image when the group has none; empty_item is the placeholder
        // in both cases.
        if (group.image != null) {
            requireView().findViewById<ImageView>(R.id.group_image)
                .loadWithGlideDrawable(group.image?.url, R.drawable.empty_item)
        } else {
            requireView().findViewById<ImageView>(R.id.group_image)
                .loadWithGlideDrawable(group.destination_city.image?.url, R.drawable.empty_item)
        }

        requireView().findViewById<TextView>(R.id.group_name).text = group.group_name

        requireView().findViewById<TextView>(R.id.group_departure).text =
            getString(R.string.group_detail_departure, group.departure_date.toddmmyyyyy(2), group.departure)

        requireView().findViewById<TextView>(R.id.group_detail_description).text = group.group_description

        requireView().findViewById<TextView>(R.id.group_detail_city).text =
            group.destination_city.name.parse()
        // Joins the city's currency symbol, the expenditure and the per_day and local_currency
        // strings; with symbol "$" and expenditure 50 the text starts "$50", followed by per_day
        // and the local_currency label in parentheses.
        requireView().findViewById<TextView>(R.id.group_detail_expenditure).text = group.destination_city.currency.symbol +
                group.expenditure +
                getString(R.string.per_day) +
                " (" +
                getString(R.string.local_currency) +
                ")"

        // Ownership here comes from the group's user_id, while the IS_GROUP_OWNER_TAG extras below
        // compare group_owner.user.userid instead.
        val isSelf = group.user_id == SelfUserRepository.getUserID()

        // Only the owner sees the button for pending applications; the listing activity receives
        // the whole group, and a RESULT_OK from it reloads the group.
        if (isSelf) {
            requireView().findViewById<Button>(R.id.group_handle_application).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.group_handle_application).setOnClickListener {
                val intent = Intent(requireActivity(), GroupMemberPendingListingActivity::class.java)
                intent.putExtra(
                    GROUP_TAG,
                    group
                )
                startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
            }
        } else {
            requireView().findViewById<Button>(R.id.group_handle_application).visibility = View.GONE
        }

        // Shown as current/max, for example 3/8.
        requireView().findViewById<TextView>(R.id.group_participant_number).text =
            "${group.number_of_participant}/${group.number_of_participant_max}"

        requireView().findViewById<CircleImageView>(R.id.group_owner_image)
            .loadWithGlideDrawable(group.user.image?.url, R.drawable.icon_profile2)
        requireView().findViewById<TextView>(R.id.group_owner_name_head).text =
            group.group_owner.name + " (" + getString(
                R.string.group_owner
            ) + ")"

        // Opens the owner's member page with flags for whether the viewer has joined and whether
        // the viewer owns the group; a RESULT_OK on return reloads the group.
        requireView().findViewById<Button>(R.id.group_owner_view_btn).setOnClickListener {

            val intent =
                Intent(requireActivity(), GroupMemberDetailActivity::class.java).putExtra(
                    GROUP_TAG,
                    group
                ).putExtra(
                    GROUP_MEMBER_TAG,
                    group.group_owner
                ).putExtra(
                    IS_GROUP_MEMBER_TAG,
                    group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED
                ).putExtra(
                    IS_GROUP_OWNER_TAG,
                    group.group_owner.user.userid == SelfUserRepository.getUserID()

                )
            startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
        }


        requireView().findViewById<TextView>(R.id.group_owner_name).text = group.group_owner.name

        requireView().findViewById<TextView>(R.id.group_owner_language).text =
            group.group_owner.language
        // The gender index is turned into text by GroupListingActivity; context!! throws if the
        // fragment is detached at this point.
        requireView().findViewById<TextView>(R.id.group_owner_gender).text =
            GroupListingActivity.genderIndexToText(this.context!!, group.group_owner.gender)
        requireView().findViewById<TextView>(R.id.group_owner_age).text =
            group.group_owner.age.toString()
        requireView().findViewById<TextView>(R.id.group_owner_self_introduction).text =
            group.group_owner.description

        // Cleared first because bindView runs on every emission; otherwise each redraw would
        // append another copy of every member row.
        requireView().findViewById<LinearLayout>(R.id.group_member_list_layout).removeAllViews()
        // One UserRowCellView per member, each with a 10dp top margin and a button that opens that
        // member's detail page.
        group.group_members.forEach { groupMember ->
            val userRowCellView = UserRowCellView(this.context!!)
            userRowCellView.bindView(groupMember.name, groupMember.user.image?.url)
            val layoutParamsTop = ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )

            layoutParamsTop.setMargins(
                0,
                Util.convertDPtoPX(10, context!!),
                0,
                0
            )

            userRowCellView.layoutParams = layoutParamsTop

            // Member taps use UPDATE_GROUP_MEMBER_STATUS_REQUEST_CODE instead of
            // REFRESH_IF_UPDATED, but onActivityResult answers a RESULT_OK for either with the
            // same reload.
            userRowCellView.button.setOnClickListener {

                val intent =
                    Intent(requireActivity(), GroupMemberDetailActivity::class.java).putExtra(
                        GROUP_TAG,
                        group
                    ).putExtra(
                        GROUP_MEMBER_TAG,
                        groupMember
                    ).putExtra(
                        IS_GROUP_MEMBER_TAG,
                        group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED
                    ).putExtra(
                        IS_GROUP_OWNER_TAG,
                        group.group_owner.user.userid == SelfUserRepository.getUserID()

                    )
                startActivityForResult(intent, GroupListingActivity.UPDATE_GROUP_MEMBER_STATUS_REQUEST_CODE)
            }

            requireView().findViewById<LinearLayout>(R.id.group_member_list_layout)
                .addView(userRowCellView)
        }


        // Whether an itinerary is shown is decided by itinerary_id, yet the bound object is read
        // with !!, so itinerary must be present whenever itinerary_id is set.
        if (group.itinerary_id != null) {
            requireView().findViewById<ItinCellView>(R.id.group_detail_reference_itinerary_view)
                .bindView(group.itinerary!!)
            requireView().findViewById<ItinCellView>(R.id.group_detail_reference_itinerary_view).visibility =
                View.VISIBLE
            requireView().findViewById<TextView>(R.id.group_detail_no_reference_itinerary).visibility =
                View.GONE

            requireView().findViewById<ItinCellView>(R.id.group_detail_reference_itinerary_view)
                .setOnClickListener {
                    // Opens the itinerary page by its id rather than passing the bound object.
                    ViewItinActivity.startItinView(requireActivity(), group.itinerary_id)
                }
        } else {
            requireView().findViewById<ItinCellView>(R.id.group_detail_reference_itinerary_view)
                .visibility = View.GONE
            requireView().findViewById<TextView>(R.id.group_detail_no_reference_itinerary).visibility =
                View.VISIBLE
        }


        // Discussion rows are cleared even when the section is hidden below, so no rows from an
        // earlier redraw remain after the membership changes.
        requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout)
            .removeAllViews()

        // Only joined members see the discussion section, including its submit box; for anyone
        // else the whole section is hidden.
        if (group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {

            requireView().findViewById<ConstraintLayout>(R.id.group_discussion_section_layout).visibility =
                View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.group_discussion_submit_layout).visibility =
                View.VISIBLE

            requireView().findViewById<Button>(R.id.group_discussion_submit_btn)
                .setOnClickListener {

                    // Only empty text is skipped, so text of spaces alone is still posted. After a
                    // post succeeds, the group is fetched again, and the new discussion appears
                    // through the group subscription.
                    requireView().findViewById<EditText>(R.id.group_discussion_discussion)
                        .text.toString()
                        .let { discussion ->
                            if (discussion.isNotEmpty()) {

                                groupVm.createGroupDiscussion(
                                    discussion
                                ).showBlockLoading(requireActivity())
                                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                                    .subscribe {
                                        groupVm.getGroup()
                                            .showBlockLoading(requireActivity())
                                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                                            .subscribe { }
                                    }
                            }
                        }
                }

            // A null list and an empty list are treated alike: the expand button is hidden and the
            // no-discussion message is shown.
            if (group.group_discussions != null && group.group_discussions!!.isNotEmpty()) {

                requireView().findViewById<Button>(R.id.group_discussion_expand).visibility =
                    View.VISIBLE

                // The full discussion list activity is given only the group id, and a RESULT_OK
                // from it reloads the group.
                requireView().findViewById<Button>(R.id.group_discussion_expand)
                    .setOnClickListener {
                        val intent =
                            Intent(requireActivity(), GroupDiscussionListingActivity::class.java)
                        intent.putExtra(GROUP_ID_TAG, group.id)
                        startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                    }

                requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout).visibility =
                    View.VISIBLE
                requireView().findViewById<TextView>(R.id.group_detail_no_discussion).visibility = View.GONE

                // Each discussion becomes one row from createDiscussionView, added in list order.
                group.group_discussions!!.forEach { discussion ->
                    val view = createDiscussionView(discussion)
                    requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout)
                        .addView(view)
                }


            } else {
                requireView().findViewById<Button>(R.id.group_discussion_expand).visibility = View.GONE

                requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.group_detail_no_discussion).visibility =
                    View.VISIBLE
            }

            // The submit box shows the signed-in user's own picture, with icon_profile2 as the
            // placeholder.
            requireView().findViewById<CircleImageView>(R.id.group_discussion_user_image)
                .loadWithGlideDrawable(
                    SelfUserRepository.getUserImageUrl(),
                    R.drawable.icon_profile2
                )

        } else {
            requireView().findViewById<ConstraintLayout>(R.id.group_discussion_section_layout).visibility =
                View.GONE
        }

        // The question submit box is for non-members only: joined users have it hidden, and anyone
        // else can raise a question, which is posted and then followed by a group reload.
        if (group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
            requireView().findViewById<ConstraintLayout>(R.id.q_and_a_submit_layout).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.q_and_a_submit_layout).visibility = View.VISIBLE
            requireView().findViewById<Button>(R.id.group_q_and_a_raise_question)
                .setOnClickListener {
                    requireView().findViewById<EditText>(R.id.group_q_and_a_question)
                        .text.toString()
                        .let { question ->
                            if (question.isNotEmpty()) {

                                groupVm.createGroupQuestion(
                                    question
                                ).showBlockLoading(requireActivity())
                                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                                    .subscribe {
                                        groupVm.getGroup()
                                            .showBlockLoading(requireActivity())
                                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                                            .subscribe { }
                                    }
                            }
                        }
                }
        }

        // When questions exist, the Q&A list is shown to everyone; membership only decides the
        // reply links and the member flag given to the full listing.
        if (group.group_questions != null && group.group_questions!!.isNotEmpty()) {

            requireView().findViewById<Button>(R.id.group_q_and_a_expand)
                .setOnClickListener {
                    val intent =
                        Intent(requireActivity(), GroupQuestionListingActivity::class.java)
                    intent.putExtra(IS_GROUP_MEMBER_TAG, group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED)

                    intent.putExtra(GROUP_ID_TAG, group.id)
                    startActivityForResult(intent, GroupListingActivity.REFRESH_IF_UPDATED)
                }

            requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).visibility =
                View.VISIBLE


            // Cleared only in this non-empty branch before the rows are refilled; the empty branch
            // hides the layout instead.
            requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).removeAllViews()

            requireView().findViewById<TextView>(R.id.group_detail_no_q_and_a).visibility = View.GONE

            // Rows are interleaved: each question cell is added, then one cell per answer, so a
            // first question with two answers and a second with one give Q, A, A, Q, A.
            group.group_questions!!.forEach { question ->
                val view = createQuestionView(question)
                // Reply links are shown only to joined members.
                if (group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
                    view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility =
                        View.VISIBLE
                    // The reply link opens a text dialog, and its text is posted as the answer.
                    view.findViewById<TextView>(R.id.group_q_and_a_reply)
                        .setOnClickListener(GroupDetailReplyClickListener(this, question))
                } else {
                    view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility = View.GONE
                }
                requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout)
                    .addView(view)

                // Answer cells reuse the question layout with the answer label and background, the
                // answering member's picture and name, a 14dp top margin and no reply link.
                question.group_answers.forEach { answer ->
                    val layoutParamsBottom = ConstraintLayout.LayoutParams(
                        ConstraintLayout.LayoutParams.MATCH_PARENT,
                        ConstraintLayout.LayoutParams.WRAP_CONTENT
                    )
                    layoutParamsBottom.setMargins(
                        0,
                        Util.convertDPtoPX(14, context!!),
                        0,
                        0
                    )
                    val view = LayoutInflater.from(this.context!!)
                        .inflate(
                            R.layout.group_q_and_a_cell,
                            requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout),
                            false
                        )!!
                    view.layoutParams = layoutParamsBottom
                    view.findViewById<TextView>(R.id.q_and_a_type).text =
                        getString(R.string.group_a)
                    view.findViewById<TextView>(R.id.q_and_a_type).background =
                        ContextCompat.getDrawable(
                            context!!,
                            R.drawable.group_detail_q_and_a_a_bg
                        )
                    view.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(
                        answer.group_member.user.image?.url,
                        R.drawable.icon_profile2
                    )
                    view.findViewById<TextView>(R.id.user_name).text =
                        answer.group_member.name
                    view.findViewById<TextView>(R.id.group_q_and_a).text = answer.answer
                    view.findViewById<TextView>(R.id.group_q_and_a_reply).visibility =
                        View.GONE
                    requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout)
                        .addView(view)
                }

            }
        } else {
            requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout).visibility =
                View.GONE

            requireView().findViewById<TextView>(R.id.group_detail_no_q_and_a).visibility =
                View.VISIBLE

        }



        // Applies the same membership rule to the submit box once more, and for non-members also
        // loads their own picture into it.
        if (group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
            requireView().findViewById<ConstraintLayout>(R.id.q_and_a_submit_layout).visibility = View.GONE
        } else {
            requireView().findViewById<ConstraintLayout>(R.id.q_and_a_submit_layout).visibility = View.VISIBLE
            requireView().findViewById<CircleImageView>(R.id.group_q_and_a_user_image)
                .loadWithGlideDrawable(
                    SelfUserRepository.getUserImageUrl(),
                    R.drawable.icon_profile2
                )
        }


        // Made visible first so that a button hidden by an earlier redraw does not stay hidden;
        // the branches below hide it again where no action applies.
        requireView().findViewById<Button>(R.id.action_btn).visibility = View.VISIBLE


        // Picks the main button's role. The owner gets an edit button that opens
        // GroupDetailOwnerMenuFragment. A non-owner with my_status NONE gets nothing if the group
        // is FULL and an apply button otherwise; JOINED gets a quit button; any other my_status
        // hides it. For example, a non-owner with no status looking at a full group sees no
        // button.
        if (group.user_id == SelfUserRepository.getUserID()) {
            requireView().findViewById<Button>(R.id.action_btn).text =
                getString(R.string.edit_action)
            requireView().findViewById<Button>(R.id.action_btn)
                .setOnClickListener {
                    // fragmentManager!! throws if the fragment is no longer attached when the
                    // button is tapped.
                    GroupDetailOwnerMenuFragment()
                        .show(this@GroupDetailFragment.fragmentManager!!)
                }
        } else {
            if (group.my_status == GroupListingActivity.GROUP_MY_STATUS_NONE) {
                if (group.status == GroupListingActivity.GROUP_STATUS_FULL) {
                    requireView().findViewById<Button>(R.id.action_btn).visibility = View.GONE

                } else {
                    requireView().findViewById<Button>(R.id.action_btn).text =
                        getString(R.string.group_apply)
                    requireView().findViewById<Button>(R.id.action_btn)
                        .setOnClickListener {
                            val intent =
                                Intent(requireActivity(), GroupApplicationActivity::class.java)
                            intent.putExtra(GROUP_ID_TAG, group.id)
                            // The list position goes along with the application; a RESULT_OK from
                            // it pops this fragment in onActivityResult.
                            intent.putExtra(POSITION, position)
                            startActivityForResult(intent, GroupListingActivity.APPLY_GROUP_REQUEST_CODE)
                        }
                }

            } else if (group.my_status == GroupListingActivity.GROUP_MY_STATUS_JOINED) {
                // Sets the activated state, which state-list drawables can style differently from
                // the apply and edit roles.
                requireView().findViewById<Button>(R.id.action_btn).isActivated = true
                requireView().findViewById<Button>(R.id.action_btn).text =
                    getString(R.string.quit_group)
                requireView().findViewById<Button>(R.id.action_btn)
                    .setOnClickListener {

                        // Quitting needs confirmation; the No option only closes the dialog.
                        AlertDialog.Builder(requireContext())
                            .setTitle(getString(R.string.quit_group))
                            .setMessage(R.string.quit_group_warning)
                            .setNegativeButton(R.string.no_option) { _, _ ->

                            }
                            .setPositiveButton(R.string.yes_option) { _, _ ->
                                groupVm.quitGroup()
                                    .showBlockLoading(requireActivity())
                                    .`as`(AutoDispose.autoDisposable(scopeProvider))
                                    .subscribe {
                                        // After a successful quit, a toast is shown and the group
                                        // reloaded; once that reload completes, the host activity
                                        // is finished with RESULT_OK.
                                        Toast.makeText(context, getString(R.string.group_member_quit_success), Toast.LENGTH_SHORT)
                                            .show()
                                        groupVm.getGroup()
                                            .showBlockLoading(requireActivity())
                                            .`as`(AutoDispose.autoDisposable(scopeProvider))
                                            .subscribe {
                                                // The fragment may have been detached while the
                                                // reload ran, and requireActivity would throw then,
                                                // so the result is set only while an activity is
                                                // still attached.
                                                if (activity != null) {
                                                    val resultIntent =
                                                        Intent()
                                                    requireActivity().setResult(Activity.RESULT_OK, resultIntent)
                                                    requireActivity().finish()
                                                }
                                            }
                                    }
                            }
                            .show()
                    }
            } else {
                requireView().findViewById<Button>(R.id.action_btn).visibility = View.GONE
            }
        }
    }


    /**
     * Builds one discussion row. It is inflated against the discussion list but not attached,
     * since the caller adds it, and its layout params are then replaced with full width and a 10dp
     * top margin. The row shows the posting member's picture, with icon_profile2 as placeholder,
     * then the member's name and the discussion text.
     */
    fun createDiscussionView(group_discussion: DataGroupDiscussion): View {
        val layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.setMargins(
            0,
            Util.convertDPtoPX(10, context!!),
            0,
            0
        )
        val view = LayoutInflater.from(context!!)
            .inflate(
                R.layout.group_discussion_cell,
                requireView().findViewById<LinearLayout>(R.id.group_discussion_list_layout),
                false
            )!!
        view.layoutParams = layoutParams


        view.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(
            group_discussion.group_member.user.image?.url,
            R.drawable.icon_profile2
        )
        view.findViewById<TextView>(R.id.user_name).text =
            group_discussion.group_member.name
        view.findViewById<TextView>(R.id.discussion).text =
            group_discussion.discussion

        return view
    }


    /**
     * Builds a question cell in the same way as createDiscussionView, with a 14dp top margin, the
     * Q label and its background, and the asking user in place of a group member. The reply link
     * keeps its inflated state; bindView sets its visibility.
     */
    fun createQuestionView(group_question: DataGroupQuestion): View {
        val layoutParamsTop = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParamsTop.setMargins(
            0,
            Util.convertDPtoPX(14, context!!),
            0,
            0
        )
        val view = LayoutInflater.from(context!!)
            .inflate(
                R.layout.group_q_and_a_cell,
                requireView().findViewById<LinearLayout>(R.id.group_q_and_a_list_layout),
                false
            )!!
        view.layoutParams = layoutParamsTop
        view.findViewById<TextView>(R.id.q_and_a_type).text =
            getString(R.string.group_q)
        view.findViewById<TextView>(R.id.q_and_a_type).background =
            ContextCompat.getDrawable(context!!, R.drawable.group_detail_q_and_a_q_bg)

        view.findViewById<ImageView>(R.id.user_image).loadWithGlideDrawable(
            group_question.user.image?.url,
            R.drawable.icon_profile2
        )

        view.findViewById<TextView>(R.id.user_name).text =
            group_question.user.name

        view.findViewById<TextView>(R.id.group_q_and_a).text = group_question.question

        return view
    }


    /**
     * Only RESULT_OK is acted on; any other result code leaves the screen as it is.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // A successful application leaves this detail screen by popping the back stack.
                GroupListingActivity.APPLY_GROUP_REQUEST_CODE -> {

                    fragmentManager?.popBackStack()

                }
                // Both remaining codes reload the group; the empty subscribers leave redrawing to
                // the group subscription made in onCreate.
                GroupListingActivity.UPDATE_GROUP_MEMBER_STATUS_REQUEST_CODE -> {

                    groupVm.getGroup()
                        .uiThread()
                        .showBlockLoading(requireActivity())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe { }
                }
                GroupListingActivity.REFRESH_IF_UPDATED -> {

                    groupVm.getGroup()
                        .uiThread()
                        .showBlockLoading(requireActivity())
                        .`as`(AutoDispose.autoDisposable(scopeProvider))
                        .subscribe { }
                }
            }
        }
    }
}
