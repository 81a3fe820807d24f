/*
 * Shows a list of users for an itinerary, where each row can be followed or unfollowed and tapped
 * to open that user's page. onCreate reads the itinerary id and editor count from the intent and
 * passes the id to CollaborateListingViewModel. A RecyclerViewListHelper then binds that view
 * model's collaborateObs stream to the recycler view and calls getMore when more rows are wanted.
 * Each row is a UserListingCell whose listener sends follow actions through FollowerViewModel,
 * flips the row's has_followed flag in place and redraws the list. Subscriptions go through
 * autoDisposable with onDestroyScopeProvide.
 */
package com.weltario.weltario.itin.activities

import android.os.Bundle
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.itin.viewModels.CollaborateListingViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.FollowerCell
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.user.cell.UserListingCell
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.viewModels.FollowerViewModel
import com.weltario.weltario.views.HeaderViewTitleOnly
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose.autoDisposable

class CollaborateListingActivity : LanguageSupportActivity() {
    private lateinit var collaborateRecyclerView: SimpleRecyclerView
    private lateinit var collaborateListingViewModel: CollaborateListingViewModel
    private lateinit var userHelper: RecyclerViewListHelper<DataUser>
    private lateinit var vm: FollowerViewModel

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collaborate_listing)
        collaborateRecyclerView = findViewById(R.id.activity_collaborate_listing_recycler_view)
        // Item animations are turned off, so the full-list refresh after each follow toggle
        // redraws rows without change animations.
        collaborateRecyclerView.itemAnimator = null
        val header = findViewById<HeaderViewTitleOnly>(R.id.activity_collaborate_listing_header)
        // The title is formatted with the editor count; if the intent has no NUMBER_OF_EDITOR_TAG
        // extra, it falls back to 1.
        header.setHeaderTitle(getString(R.string.itin_edit_privilege, intent.getIntExtra(Constants.NUMBER_OF_EDITOR_TAG, 1)))
        vm = ViewModelProviders.of(this).get(FollowerViewModel::class.java)
        collaborateListingViewModel = ViewModelProviders.of(this).get(CollaborateListingViewModel::class.java)
        // A missing ITIN_ID_TAG extra gives -1, which is passed to init unchanged.
        collaborateListingViewModel.init(intent.getIntExtra(Constants.ITIN_ID_TAG, -1))
        userHelper = object : RecyclerViewListHelper<DataUser>(collaborateRecyclerView, collaborateListingViewModel.collaborateObs, onDestroyScopeProvide) {
            override fun onGetMore() {
                collaborateListingViewModel.getMore()
            }

            override fun getCellFromData(data: DataUser, postition: Int): SimpleCell<*, *> {
                val cell = UserListingCell(data)
                cell.listener = object : FollowerCell.OnFollowCellViewClickListener {
                    override fun onFollowButtonClick(item: DataUser) {
                        // The current has_followed value picks the request: true sends an
                        // unfollow, false sends a follow.
                        if (item.stats.has_followed) {
                            // goToLoginIfNotLoggedin is chained onto the request before it is
                            // subscribed, for visitors who are not signed in.
                            vm.unfollowUser(item.userid).goToLoginIfNotLoggedin(this@CollaborateListingActivity)
                                    .`as`(autoDisposable(onDestroyScopeProvide))
                                    .subscribeSuccess {
                                        // has_followed is flipped on the cell's own item, using
                                        // item's value from before the toggle. For example, true
                                        // becomes false after a successful unfollow, and
                                        // notifyAllItemChage then redraws every row.
                                        cell.item.stats.has_followed = !item.stats.has_followed
                                        this@CollaborateListingActivity.collaborateRecyclerView.notifyAllItemChage()
                                    }
                        } else {
                            vm.followUser(item.userid).goToLoginIfNotLoggedin(this@CollaborateListingActivity)
                                    .`as`(autoDisposable(onDestroyScopeProvide))
                                    .subscribeOnSituation({
                                    }, {
                                        // On failure, a visitor-without-privilege error code opens
                                        // a login suggestion dialog with the server message. Any
                                        // other error shows that message as a toast.
                                        if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE) {
                                            this@CollaborateListingActivity.SuggestLoginDialog(it.errorMessage)
                                        } else {
                                            this@CollaborateListingActivity.showErrorToast(it.errorMessage)
                                        }
                                    }, {
                                        // This third callback flips has_followed and redraws the
                                        // list, the same as the unfollow path. The first callback
                                        // is left empty.
                                        cell.item.stats.has_followed = !item.stats.has_followed
                                        this@CollaborateListingActivity.collaborateRecyclerView.notifyAllItemChage()
                                    })
                        }
                    }

                    override fun onUserClick(item: DataUser) {
                        // Tapping a row opens that user's page by userid.
                        this@CollaborateListingActivity.startOtherUserActivity(item.userid)

                    }
                }
                return cell
            }
        }
    }
}
