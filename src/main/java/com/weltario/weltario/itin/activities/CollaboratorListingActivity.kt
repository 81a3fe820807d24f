/*
 * Lists the users of one itinerary and lets each be switched on or off as a collaborator. onCreate
 * reads the itinerary id from the intent, initialises CollaboratorListingViewModel, and gives its
 * collaborator stream to a RecyclerViewListHelper, which builds one CollaboratorListingCell per
 * DataUser and asks the view model for more items when paging. A privilege tap revokes at once or,
 * when granting, first asks for confirmation; both paths end in addOrRemoveCollaborateUser.
 */
package com.weltario.weltario.itin.activities

import android.os.Bundle

import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.itin.cells.CollaboratorListingCell
import com.weltario.weltario.itin.viewModels.CollaboratorListingViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.dialog.GeneralConfirmCancelDialogFragment
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.FollowerViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose

class CollaboratorListingActivity : LanguageSupportActivity() {

    private lateinit var collaboratorListingViewModel: CollaboratorListingViewModel

    private lateinit var vm: FollowerViewModel
    private lateinit var collaboratorRecyclerView: SimpleRecyclerView
    private lateinit var userHelper: RecyclerViewListHelper<DataUser>

    /**
     * Passes the current is_collaborator value so the view model can choose add or remove; a null
     * flag throws at the !!. The subscription is bound to onDestroyScopeProvide so AutoDispose
     * drops it when that scope ends, and on error only a toast is shown, so the flag stays
     * unchanged.
     */
    fun addOrRemoveCollaborateUser(dataUser: DataUser) {
        collaboratorListingViewModel.addOrRemoveCollaborateUser(dataUser.is_collaborator!!, dataUser.userid)
            .uiThread()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribeOnSituation({}, onError = { showErrorToast(it.errorMessage) }) {
                // The flag flips only on success, e.g. true before the request becomes false
                // afterwards, and every visible cell is then rebound to show it.
                dataUser.is_collaborator = !dataUser.is_collaborator!!
                collaboratorRecyclerView.notifyAllItemChage()
            }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_collaborator_listing)

        collaboratorRecyclerView = findViewById(R.id.activity_collaborator_listing_recycler_view) as SimpleRecyclerView
        // Without an item animator, the full rebind after each toggle redraws cells without change
        // animations.
        collaboratorRecyclerView.itemAnimator = null

        vm = ViewModelProviders.of(this).get(FollowerViewModel::class.java)

        collaboratorListingViewModel =
            ViewModelProviders.of(this).get(CollaboratorListingViewModel::class.java)
        // Falls back to -1 when the intent carries no itinerary id; the value is passed on as is.
        collaboratorListingViewModel.init(intent.getIntExtra(Constants.ITIN_ID_TAG, -1))

        userHelper = object : RecyclerViewListHelper<DataUser>(
            collaboratorRecyclerView,
            collaboratorListingViewModel.getCollaboratorObs(),
            onDestroyScopeProvide
        ) {
            override fun onGetMore() {
                collaboratorListingViewModel.getMore()
            }

            override fun getCellFromData(data: DataUser, postition: Int): SimpleCell<*, *> {
                return CollaboratorListingCell(data, object : CollaboratorListingCell.OnCollaboratorCellViewClickListener {
                    override fun onPrivilegeButtonClick(dataUser: DataUser) {
                        // A true flag means the tap revokes, which needs no confirmation; granting
                        // edit rights goes through the dialog first.
                        if(dataUser.is_collaborator!!){
                            addOrRemoveCollaborateUser(dataUser)
                        }else{
                            val titleText = getString(R.string.itin_grant_edit_privilege, dataUser.name)
                            val detailText = getString(R.string.itin_grant_edit_privilege_confirmation)
                            val dialog = GeneralConfirmCancelDialogFragment.newInstance(titleText, detailText, R.drawable.ic_warning, getString(R.string.itin_grant_edit_privilege_confirm))
                            dialog.setTitleTextColor(0xFF2C78F3.toInt())
                            // The dialog closes before the request starts, so the toggle runs once
                            // per confirm.
                            dialog.setConfirmOnClickListener {
                                dialog.dismiss()
                                addOrRemoveCollaborateUser(dataUser)
                            }
                            dialog.show(supportFragmentManager, "general_confirm_cancel_dialog")
                        }
                    }

                    override fun onUserClick(dataUser: DataUser) {
                        // Opens the profile of the tapped user by id.
                        this@CollaboratorListingActivity.startOtherUserActivity(dataUser.userid)
                    }

                })
            }

        }
    }
}
