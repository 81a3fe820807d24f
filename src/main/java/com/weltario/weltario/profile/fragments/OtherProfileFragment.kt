/*
 * Shows another user's profile. onCreateViewInit reads the user id from the arguments that
 * newInstance stores, passes it to OtherProfileViewModel, and subscribes to two streams. The user
 * stream fills the header, the follow button and two tab labels; the post-count stream sets the
 * first tab label and a level text. The pager has three tabs (posts, pins, itineraries), each a
 * listing fragment built for the same userId. The "more" button opens a UserMoreMenuFragment, and
 * its cell clicks come back through onCellClick.
 */
package com.weltario.weltario.profile.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders

import com.bumptech.glide.Glide
import com.jaychang.srv.SimpleCell
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startReportUserActivity
import com.weltario.weltario.main.activities.FollowerActivity
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.fragments.OthersItineratiesListingFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.successOnly
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.OtherProfileViewModel
import com.uber.autodispose.AutoDispose.autoDisposable

class OtherProfileFragment : ProfileBaseFragment(), PickerDialogFragment.PickerDialogFragmentInterface {

    /**
     * Stays -1 until onCreateViewInit reads the argument, so getFragment builds its lists for the
     * real user only after that.
     */
    private var userId = -1

    lateinit var vm: OtherProfileViewModel


    /**
     * Acts only when the dialog is a UserMoreMenuFragment and the cell is a PickerCell whose data
     * is an Int. That Int is used as the id of the user to report, and then the menu closes. Any
     * other click is ignored and leaves the dialog open.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment,  cell: SimpleCell<*, *>) {
        if(pickerDialogFragment is UserMoreMenuFragment) {
            if(cell is PickerCell) {
                val uid = cell.data
                if(uid is Int) {
                    requireContext().startReportUserActivity(uid)
                    pickerDialogFragment.dismiss()
                }
            }
        }
    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment,  cell: SimpleCell<*, *>) {

    }

    override fun onConfrimClick() {
        //do nothing
    }

    /**
     * Position 0 gives posts, 1 gives pins and 2 gives itineraries. Any other position throws, so
     * this must stay in step with getPagerCount.
     */
    override fun getFragment(position: Int): Fragment {
        return when(position) {

            0 -> {
                OthersProfilePostListingFragment.newInstance(userId, OthersProfilePostListingFragment.Companion.LIST_TYPE.TYPE_POST)
            }

            1 -> {
                OthersProfilePostListingFragment.newInstance(userId, OthersProfilePostListingFragment.Companion.LIST_TYPE.TYPE_PIN)
            }

            2 -> {
                OthersItineratiesListingFragment.newInstance(userId)
            }

            else -> throw Throwable()

        }
    }


    /**
     * Must equal the number of positions getFragment handles.
     */
    override fun getPagerCount(): Int {
        return 3
    }


    override fun onCreateViewInit(view: View) {

        /**
         * Start UI
         */

        tabLayout = view.findViewById(R.id.profile_fragment_tab_layout)
        pager = view.findViewById(R.id.profile_fragment_recyclerview)

        setting.visibility = View.INVISIBLE


        // Throws if the fragment has no arguments. If the bundle lacks USER_ID_TAG, getInt returns
        // 0.
        val arg = arguments!!

        userId = arg.getInt(Constants.USER_ID_TAG)

        /**
         * Start VM
         */
        vm = ViewModelProviders.of(this).get(OtherProfileViewModel::class.java)
        // The id is passed to the view model before any of its streams are subscribed below.
        vm.init(userId)

        /**
         * Start Actions
         */
        vm.getUserOBs().successOnly().switchMap { it }.uiThread().`as`(autoDisposable(scopeProvider)).subscribe {


           renderUserLayOut(view, it)

        }

        vm.getPostCount().uiThread().`as`(autoDisposable(scopeProvider)).subscribe {

            tabLayout.getTabAt(0)?.text = getString(R.string.profile_my_post, it)

            // Below 20 posts gives level 1, 20 to 49 gives level 2, and 50 or more gives level 3.
            // For example, 35 fails the first two tests and matches the last. The >49 test must
            // come before >19, or it could never match.
            if(it < 20) {
                profileLevel.text = getString(R.string.profile_level_1)

            }

            else if(it > 49) {
                profileLevel.text = getString(R.string.profile_level_3)

            }

            else if(it > 19) {
                profileLevel.text = getString(R.string.profile_level_2)

            }
        }

    }


    /**
     * Runs on every emission of the user stream. The click listeners are set again each time, so
     * the follow button's label and action follow the latest has_followed value.
     */
    private fun renderUserLayOut(view: View, user: DataUser) {
        userName.text = user.name
        userNumber.text = getString(R.string.profile_id_text, user.uid)

        Glide.with(view.context).load(user.image?.url).into(image)

        following.text = view.context.getString(R.string.following_with_number, user.stats.followees)
        follower.text = view.context.getString(R.string.fan_with_number, user.stats.followers)


        // Both counters open FollowerActivity with user.userid. This is not the uid shown in the
        // header. The type extra chooses the followee or follower list.
        following.setOnClickListener {
            it.context.startActivity(Intent(it.context, FollowerActivity::class.java)
                    .putExtra(Constants.FOLLOWFRAGMENT_TYPE_TAG, Constants.TYPE_FOLLOWEE)
                    .putExtra(Constants.USER_ID_TAG, user.userid))

        }

        follower.setOnClickListener {
            it.context.startActivity(Intent(it.context, FollowerActivity::class.java)
                    .putExtra(Constants.FOLLOWFRAGMENT_TYPE_TAG, Constants.TYPE_FOLLOWER)
                    .putExtra(Constants.USER_ID_TAG, user.userid))
        }

        shortButton.text = getString(R.string.more)
        shortButton.setOnClickListener {

            UserMoreMenuFragment().also {

                it.setPickerDialogFragmentInterface(this)

                it.user = user

                it.show(requireFragmentManager())

            }

        }

        // A null or empty description falls back to the generic hint for other users.
        if(user.description != null && user.description != "") {

            hint.text = user.description

        }

        else {

            hint.text = context?.getString(R.string.profile_hint_others)

        }

        // The success handlers below are empty, so the button changes state only when the user
        // stream emits again.
        if(user.stats.has_followed) {

            longButton.isActivated = false
            longButton.text = getString(R.string.following)
            longButton.setTextColor(context!!.resources.getColor(R.color.color_text))

            longButton.setOnClickListener {view ->

                vm.unfollowUser().uiThread().showBlockLoading(view.context)
                        .`as`(autoDisposable(scopeProvider))
                        .subscribeOnSituation(
                                {
                                },
                                {
                                    context?.showErrorToast(it.errorMessage)
                                }
                        ) {
                        }

            }
        }

        else {

            longButton.isActivated = true
            longButton.text = getString(R.string.follow)

            longButton.setTextColor(context!!.resources.getColor(R.color.color_text))
            longButton.setOnClickListener {v ->

                vm.followUser().uiThread().showBlockLoading(v.context)
                        .`as`(autoDisposable(scopeProvider))
                        .subscribeOnSituation(
                                {
                                },
                                {
                                    // A visitor without the privilege to follow gets a login
                                    // suggestion instead of the plain error toast.
                                    if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                                        v.context.SuggestLoginDialog(it.errorMessage)
                                    } else {
                                        v.context.showErrorToast(it.errorMessage)
                                    }
                                }

                        ) {
                        }

            }
        }

        // Tabs 1 and 2 are labelled from the user's stats. Tab 0 is labelled by the post-count
        // stream.
        tabLayout.getTabAt(1)?.text = getString(R.string.profile_pin, user.stats.pins)
        tabLayout.getTabAt(2)?.text = getString(R.string.profile_my_itin, user.stats.itineraries)


    }


    companion object {
        /**
         * Stores the id under USER_ID_TAG, which onCreateViewInit reads back.
         */
        fun newInstance(id: Int): OtherProfileFragment {
            return OtherProfileFragment().also {

                val bundle = Bundle()
                bundle.putInt(Constants.USER_ID_TAG, id)
                it.arguments = bundle

            }
        }

    }
}
