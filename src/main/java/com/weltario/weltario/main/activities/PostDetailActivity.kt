/*
 * Shows posts as a full-page list that snaps to one item per fling, and handles the actions raised
 * by each post cell: follow, pin, comment and the more menu. onCreate first finds the views, then
 * sets up the view model and a list helper. The helper turns the view model's post event stream
 * into PostDetailCell rows, asks for more through vm.getMore, and jumps to the position passed in
 * the intent once the first batch is added. Requests and timers are bound to
 * onDestroyScopeProvide, and the FocusManager on the same RecyclerView is called from onResume,
 * onStop and onBackPressed.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.PagerSnapHelper
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioApplication
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startReportUserActivity
import com.weltario.weltario.main.cells.FocusManager
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.cells.PostDetailCell
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.dialog.CommentDialogFragment
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.main.fragments.PostMoreMenuFragment
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showToast
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.PostDetailViewModel
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.net.URLEncoder
import java.util.concurrent.TimeUnit

class PostDetailActivity : LanguageSupportActivity(), PostDetailCell.PostActionInterface,
    PickerDialogFragment.PickerDialogFragmentInterface {

    lateinit var pinNotification: View
    lateinit var pinText: TextView
    var pinNotificationDisposable: Disposable? = null

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var vm: PostDetailViewModel
    private lateinit var fm: FocusManager

    /**
     * The menu fragment's cell payload picks the action. An Int is treated as a user id to report,
     * which closes the menu and returns early. A DataPost builds a share link and opens the share
     * text while the menu stays open. Any other payload, or any other fragment, does nothing.
     */
    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        if (pickerDialogFragment is PostMoreMenuFragment) {
            if (cell is PickerCell && cell.data is Int) {
                startReportUserActivity(cell.data)
                pickerDialogFragment.dismiss()
                return
            }
        }

        if (pickerDialogFragment is PostMoreMenuFragment) {
            if (cell is PickerCell) {
                // The smart cast lets the post's fields be read directly. Title and description go
                // through URLEncoder with UTF-8 so spaces and ampersands cannot break the query
                // string; for example "A & B" becomes "A+%26+B".
                if (cell.data is DataPost) {
                    // Build the shareable deep link for this post
                    val shareLink = Constants.SHARE_LINK +
                            Constants.SHARE_LINK_MODULE_POST + "?" +
                            Constants.SHARE_LINK_PARAMETER_POST_ID + "=" + cell.data.post_id + "&" +
                            Constants.SHARE_LINK_PARAMETER_TITLE + "=" + URLEncoder.encode(cell.data.location.name.parse(), "UTF-8") + "&" +
                            Constants.SHARE_LINK_PARAMETER_DESCRIPTION + "=" + URLEncoder.encode(cell.data.user.name, "UTF-8") + "&" +
                            Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale()
                    // The format arguments are the signed-in user's name, the city name, the
                    // location name and the link. The city may be null through the safe calls.
                    shareText(getString(R.string.share_text_post,
                        SelfUserRepository.getUserName(this),
                        cell.data.location.city?.name?.parse(),
                        cell.data.location.name.parse(),
                        shareLink))
                }
            }
        }
    }


    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

    }

    override fun onConfrimClick() {
    }

    /**
     * Only the user id is sent to the view model. A success shows the following toast, an error
     * shows its message, and loading does nothing.
     */
    override fun followClick(userid: Int, isFollow: Boolean) {
        vm.followUser(userid)
            .goToLoginIfNotLoggedin(this)
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribeOnSituation(onLoading = {
            }, onError = {
                showErrorToast(it.errorMessage)
            }, onSuccess = {
                showToast(R.string.following)
            })
    }

    /**
     * onLoading disposes any pending hide timer first. Otherwise an earlier timer could hide the
     * notification for this newer pin before its two seconds are up. Error code 419 shows the
     * login suggestion instead of a plain error toast.
     */
    override fun pinClick(postId: Int, isPin: Boolean, post: DataPost) {
        vm.pinPost(postId, isPin)
            .goToLoginIfNotLoggedin(this)
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribeOnSituation(onLoading = {
                pinNotificationDisposable?.dispose()
            }, onError = {
                if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE)
                    SuggestLoginDialog(it.errorMessage)
                else
                    showErrorToast(it.errorMessage)
            }, onSuccess = {
                if (isPin)
                    pinText.setText(R.string.added)
                else
                    pinText.setText(R.string.removed)
                pinNotification.visibility = View.VISIBLE
                // Hide the pin notification again after two seconds
                pinNotificationDisposable = Observable.timer(2, TimeUnit.SECONDS)
                    .uiThread()
                    .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                    .subscribe {
                        // This timer is bound to the same destroy scope as the request, so it is
                        // disposed along with the activity.
                        pinNotification.visibility = View.GONE
                    }
            })
    }

    override fun commentClick(postId: Int) {
        CommentDialogFragment.newInstance(postId).show(supportFragmentManager, "comment")
    }

    override fun userMoreClick(post: DataPost) {
        // The callback interface and post are set before show so the menu can route taps back to
        // onCellClick.
        val dialog = PostMoreMenuFragment()
        dialog.pickerDialogFragmentInterface = this
        dialog.post = post
        dialog.show(supportFragmentManager)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_post_detail)

        pinNotification = findViewById(R.id.activity_post_detail_post_pinned)
        pinText = findViewById(R.id.activity_post_detail_pinned)

        // This must be read before any cell is built, because getCellFromData passes it to every
        // PostDetailCell. It defaults to false when the extra is absent.
        hidePostButton = intent.getBooleanExtra(HIDE_POST_BUTTON_TAG, false)


        recyclerView = findViewById(R.id.recycler_view)

        vm = ViewModelProviders.of(this).get(PostDetailViewModel::class.java)
        // The view model is given the application-wide recent post repository before its event
        // observable is handed to the list helper below.
        vm.init(WeltarioApplication.recentPostRepository)

        fm = FocusManager(recyclerView)

        val snapHelper = PagerSnapHelper()
        snapHelper.attachToRecyclerView(recyclerView)

        // This is the index to scroll to after the first batch loads, and 0 when the intent has no
        // position.
        val pos = intent.getIntExtra(Constants.POST_POSITION_TAG, 0)
        object : RecyclerViewListHelper<Observable<DataPost>>(
            recyclerView,
            vm.getPostListEventObservable(),
            onDestroyScopeProvide
        ) {
            override fun onGetMore() {
                vm.getMore()
            }

            override fun getCellFromData(d: Observable<DataPost>, position: Int): SimpleCell<*, *>? {
                return PostDetailCell(d, lifecycle, this@PostDetailActivity, hidePostButton)
            }

            // The scroll happens only after the first add, so the target row already exists in the
            // adapter.
            override fun afterFirstAddSent() {
                recyclerView.scrollToPosition(pos)
            }
        }

        // This is a second, separate subscription to the same stream, and it logs the p field of
        // every event.
        vm.getPostListEventObservable()
            .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
            .subscribe {
            Log.e("TempDebug", it.p.toString())
        }
    }

    override fun onResume() {
        super.onResume()
        fm.onResume()
    }

    override fun onStop() {
        super.onStop()
        fm.onStop()
    }

    /**
     * fm.onStop runs here after the default back handling, and it runs again from onStop when the
     * activity stops.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        fm.onStop()
    }

    /**
     * Although it is declared below onCreate, this property is initialised at construction, so it
     * is false until onCreate reads the intent.
     */
    private var hidePostButton: Boolean = false

    companion object {
        /**
         * This is the intent extra key that onCreate reads into hidePostButton.
         */
        val HIDE_POST_BUTTON_TAG = "HIDE_POST_BUTTON_TAG"
    }
}
