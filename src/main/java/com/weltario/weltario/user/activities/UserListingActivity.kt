/*
 * Shows a list of users grouped by top category and lets a search in the header replace it with
 * keyword results. onCreate builds category chips from a raw JSON resource. It binds the category
 * view model's observable and the search view model's observable to two recycler views through
 * RecyclerViewListHelper. Tapping a chip stores its id in the category view model, which also
 * decides which chip is drawn as selected. Follow and unfollow buttons in the search results call
 * the follower view model and change the cell's flag only after the call succeeds.
 */
package com.weltario.weltario.user.activities

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProviders
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.cells.FollowerCell
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserTopCategory
import com.weltario.weltario.main.data.DataUserTopSubcategory
import com.weltario.weltario.otherUser.viewModels.OtherUserListingViewModel
import com.weltario.weltario.user.cell.UserListingCell
import com.weltario.weltario.user.cell.UserTopCategoryCell
import com.weltario.weltario.user.cell.UserTopSubcategoryCell
import com.weltario.weltario.user.viewModels.UserListingViewModel
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.viewModels.FollowerViewModel
import com.weltario.weltario.views.HeaderSearchView
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import kotlinx.android.synthetic.main.activity_user_listing.*
import java.util.LinkedList

/**
 * Registered with the header as its search listener in onCreate, so header search events arrive
 * here.
 */
class UserListingActivity : LanguageSupportActivity(), HeaderSearchView.OnSearchListener {


    /**
     * Typing alone does nothing; only a submitted search changes the lists.
     */
    override fun onSearchTextChange(text: String) {


    }

    override fun onSearch(text: String) {
        // The chip row is hidden for the search results, and nothing here shows it again.
        userTopCategoryRecyclerView.visibility = View.GONE
        searchUser(text)
    }

    /**
     * Used only for the follow and unfollow calls made from search result cells.
     */
    lateinit var vm: FollowerViewModel
    private lateinit var otherUserRecyclerView: SimpleRecyclerView
    private lateinit var searchUserRecyclerView: SimpleRecyclerView
    private lateinit var userTopCategoryRecyclerView: SimpleRecyclerView
    private lateinit var otherUserVm: OtherUserListingViewModel
    private lateinit var userVm: UserListingViewModel

    /**
     * Feeds the category result list from otherUserVm and pages through it with getMore.
     */
    private lateinit var otherUserHelper: RecyclerViewListHelper<DataUserTopSubcategory>

    /**
     * Feeds the search result list from userVm's observable.
     */
    private lateinit var userHelper: RecyclerViewListHelper<DataUser>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_user_listing)

        activity_user_listing_header.loadUserProfile(this)
        activity_user_listing_header.setOnSearchListener(this)
        otherUserRecyclerView = findViewById(R.id.activity_user_listing_recycler_view)
        searchUserRecyclerView = findViewById(R.id.activity_search_user_listing_recycler_view)
        userTopCategoryRecyclerView = findViewById(R.id.activity_user_listing_top_user_category_recycler_view)
        // With no item animator, changes to the category result list are drawn without animation.
        otherUserRecyclerView.setItemAnimator(null)

        // Taken from ViewModelProviders with this activity as owner, so the view models outlive a
        // configuration change.
        vm = ViewModelProviders.of(this).get(FollowerViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserListingViewModel::class.java)
        otherUserVm = ViewModelProviders.of(this).get(OtherUserListingViewModel::class.java)
        // Load the top categories from the raw JSON resource and add a cell for each
        val dataTypeValue =   object : TypeToken<LinkedList<DataUserTopCategory>>() {}.type
        // Reads the whole raw resource as text and closes the reader through use; an empty JSON
        // array yields no chips.
        val dataBuffer: LinkedList<DataUserTopCategory> = Gson().fromJson(resources.openRawResource(R.raw.user_top_categories).bufferedReader().use { it.readText() }, dataTypeValue)
        for (data in dataBuffer) {
            val userTopCategoryCell = UserTopCategoryCell(data)
            userTopCategoryCell.setUserTopCategoryCellCallback(object : UserTopCategoryCell.UserTopCategoryCellCallback {
               override fun isTagSelected(userTopCategoryId:Int):Boolean{
                   // A chip is shown selected when its id equals the id stored in otherUserVm.
                   return otherUserVm.getUserTopCategoryId() == userTopCategoryId
               }
           })
            userTopCategoryCell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataUserTopCategory> {
                override fun onCellClicked(item: DataUserTopCategory) {
                    otherUserVm.setUserTopCategoryId(item.id)
                    val rv= (findViewById<SimpleRecyclerView>(R.id.activity_user_listing_top_user_category_recycler_view))
                    // Every cell is refreshed, not just the clicked one, so the chip selected
                    // before is redrawn as unselected.
                    rv.notifyAllItemChage()
                }
            })
            findViewById<SimpleRecyclerView>(R.id.activity_user_listing_top_user_category_recycler_view)
                    .addCell(userTopCategoryCell)
        }
        // Called before the observable is fetched and handed to the helper below.
        otherUserVm.init(1)
        val otherUserObs = otherUserVm.getOtherUserObs()
        otherUserHelper = object : RecyclerViewListHelper<DataUserTopSubcategory>(otherUserRecyclerView, otherUserObs, onDestroyScopeProvide = onDestroyScopeProvide) {
            // The helper calls this when more rows are wanted, and the next page is requested from
            // the view model.
            override fun onGetMore() {
                otherUserVm.getMore()
            }

            override fun getCellFromData(data: DataUserTopSubcategory,postition:Int): SimpleCell<*, *> {
                return UserTopSubcategoryCell(data,true)
            }
        }



        // Starts with an empty keyword; searchUser later replaces it.
        userVm.init("")
        val userObs = userVm.getUserObs()
        userHelper = object : RecyclerViewListHelper<DataUser>(searchUserRecyclerView, userObs, onDestroyScopeProvide = onDestroyScopeProvide) {
            // Left empty, so search results are never paged.
            override fun onGetMore() {

            }

            override fun getCellFromData(data: DataUser,postition:Int): SimpleCell<*, *> {
                val userCell = UserListingCell(data)
                userCell.listener = (object :FollowerCell.OnFollowCellViewClickListener{
                    override fun onFollowButtonClick(item: DataUser) {
                        // Chooses unfollow or follow from the cell's current state.
                        if(item.stats.has_followed){
                            // The subscription is tied to onDestroyScopeProvide and ends when the
                            // activity is destroyed.
                            vm.unfollowUser(item.userid).goToLoginIfNotLoggedin(this@UserListingActivity).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                                    .subscribeSuccess {
                                        // The flag is flipped only on success, so true becomes
                                        // false here and the button stays unchanged if the call
                                        // fails.
                                        userCell.item.stats.has_followed= !item.stats.has_followed
                                        searchUserRecyclerView.notifyAllItemChage()
                                    }
                        }else{
                            // subscribeOnSituation is used here so that errors reach the user,
                            // which the unfollow branch does not do.
                            vm.followUser(item.userid).goToLoginIfNotLoggedin(this@UserListingActivity).`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                                    .subscribeOnSituation(
                                            onLoading = {},
                                            onError = {
                                                if(it.errorCode==Constants.API_ERROR_VISITOR_NO_PRIVILEGE){
                                                   this@UserListingActivity.SuggestLoginDialog(it.errorMessage)
                                                }else{
                                                    this@UserListingActivity.showErrorToast(it.errorMessage)
                                                }
                                            },
                                            onSuccess = {
                                                userCell.item.stats.has_followed= !item.stats.has_followed
                                                searchUserRecyclerView.notifyAllItemChage()
                                            }
                                    )

                        }
                    }

                    override fun onUserClick(item: DataUser) {
                       // Opens the tapped user's profile by its user id.
                       this@UserListingActivity.startOtherUserActivity(item.userid)
                    }

                });
                return userCell
            }
        }

    }

    /**
     * Switches the screen from category results to keyword results.
     */
    private fun searchUser(text: String) {
        hideKeyboard()
        searchUserRecyclerView.visibility = View.VISIBLE
        otherUserRecyclerView.visibility = View.GONE
        // The hidden category helper is paused before the new keyword is sent to userVm.
        otherUserHelper.pause()
        userVm.setKeyword(text)
    }


}
