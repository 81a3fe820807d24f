/*
 * Shows posts in a list that snaps one page at a time, and handles the actions each post cell
 * sends back: opening the more-menu, following, pinning and commenting. Cells call back through
 * PostDetailCell.PostActionInterface, and the more-menu reports picks through
 * PickerDialogFragmentInterface. onCreateView must run first, because onViewCreated binds the view
 * model's post stream to the recyclerView found there. The lifecycle callbacks resume or stop
 * FocusManager and ask the view model for more posts.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.PagerSnapHelper

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.extension.SuggestLoginDialog
import com.weltario.weltario.extension.startReportUserActivity
import com.weltario.weltario.main.cells.FocusManager
import com.weltario.weltario.main.cells.PickerCell
import com.weltario.weltario.main.cells.PostDetailCell
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.dialog.CommentDialogFragment
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.Resource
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

class PostDetailFragment : AutoDisposeFragment() ,PostDetailCell.PostActionInterface,PickerDialogFragment.PickerDialogFragmentInterface {

    companion object {
        /**
         * Key under which newInstance stores the start position and onViewCreated reads it back.
         */
        const val POSITION_TAG = "POSTITON_TAG"

        @JvmStatic
        fun newInstance(position: Int = 0, repos: PostDataPool? = null): PostDetailFragment {
            return PostDetailFragment().apply {
                arguments = Bundle().apply {
                    putInt(POSITION_TAG, position)
                }
            }
        }

    }

    private lateinit var vm: PostDetailViewModel
    private lateinit var recyclerView: SimpleRecyclerView
    /**
     * Banner shown after a pin succeeds; a two-second timer in pinClick hides it again.
     */
    internal lateinit var pinNotification: View
    /**
     * Held so a later LOADING emission in pinClick can cancel a hide that is still pending.
     */
    internal var pinNotificationDisposable: Disposable? = null

    internal lateinit var pinText: TextView
    private lateinit var pinLocationImage: ImageView

    /**
     * Created in onCreateView, so the lifecycle callbacks below rely on the view having been made
     * first.
     */
    private lateinit var focusManager: FocusManager

    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {

        if (pickerDialogFragment is PostMoreMenuFragment) {
            if (cell is PickerCell) {

                // The type of the picked cell's data chooses the action: an Int is a user id to
                // report, and a DataPost is shared; the two checks are independent.
                if (cell.data is Int) {
                    requireContext().startReportUserActivity(cell.data)
                    pickerDialogFragment.dismiss()
                }

                if (cell.data is DataPost) {

                    // Title and description are URL-encoded as UTF-8, so a space becomes "+",
                    // while the post id and locale are appended as they are.
                    val shareURL = Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_POST + "?" + Constants.SHARE_LINK_PARAMETER_POST_ID + "=" + cell.data.post_id + "&" + Constants.SHARE_LINK_PARAMETER_TITLE + "=" + URLEncoder.encode(cell.data.location.name.parse(),"UTF-8") + "&" + Constants.SHARE_LINK_PARAMETER_DESCRIPTION + "=" + URLEncoder.encode(cell.data.user.name,"UTF-8") + "&" + Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale()

                    context?.let {
                        // A null city name is passed into the format string as null, without a
                        // fallback.
                        val shareText = getString(R.string.share_text_post,SelfUserRepository.getUserName(requireActivity()),cell.data.location.city?.name?.parse(),cell.data.location.name.parse(),shareURL)
                        it.shareText(shareText)
                    }

                }
            }
        }


    }

    override fun onConfrimClick() {
    }

    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
    }

    override fun userMoreClick(post: DataPost) {
        val postMoreMenuFragment = PostMoreMenuFragment()
        // Registers this fragment so that picks in the menu reach onCellClick.
        postMoreMenuFragment.setPickerDialogFragmentInterface(this)
        postMoreMenuFragment.post = post
        postMoreMenuFragment.show(requireFragmentManager())
    }

    override fun followClick(userid: Int, isFollow: Boolean) {
        // Of the three subscribeOnSituation lambdas, the first does nothing, the second handles
        // errors and the third shows the success toast. A visitor without rights gets a login
        // suggestion, and any other error gets a toast.
        vm.followUser(userid)
                .goToLoginIfNotLoggedin(requireContext())
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribeOnSituation({},{


                    if (it.errorCode == Constants.API_ERROR_VISITOR_NO_PRIVILEGE){
                        context?.let { ctx ->
                            ctx.SuggestLoginDialog(it.errorMessage)
                        }
                    }else{
                        context?.let { ctx ->
                            ctx.showErrorToast(it.errorMessage)
                        }
                    }

                }
                        , {
                    context?.let {
                        it.showToast(R.string.following)
                    }
                 }
                )
    }

    override fun pinClick(postId: Int, isPin: Boolean,post: DataPost) {
        // Each Resource emission is checked against all three statuses in turn, so one emission
        // can match only its own branch.
        vm.pinPost(postId, isPin)
                .goToLoginIfNotLoggedin(requireContext())
                .uiThread()
                .`as`(AutoDispose.autoDisposable(scopeProvider))
                .subscribe {

                    if (it.status == Resource.Companion.Status.ERROR) {
                        if (it.code == Constants.API_ERROR_VISITOR_NO_PRIVILEGE){
                            context?.let { ctx ->
                                ctx.SuggestLoginDialog(it.message?:getString(R.string.please_login))
                            }
                        }else{
                            context?.let { ctx ->
                                ctx.showErrorToast(it.message?:"")
                            }
                        }
                    }

                    if (it.status == Resource.Companion.Status.SUCCESS) {
                        if (isPin) {
                            pinText.setText(R.string.added)
                        } else {
                            pinText.setText(R.string.removed)
                        }

                        this.pinNotification.visibility = View.VISIBLE

                        // Worked timing: a success at t=0 schedules the hide for t=2. A new pin
                        // reaching LOADING at t=1 disposes that timer, and its success at t=1.5
                        // shows the banner again and schedules the hide for t=3.5.
                        pinNotificationDisposable = Observable.timer(2, TimeUnit.SECONDS)
                                .uiThread()
                                .`as`(AutoDispose.autoDisposable(scopeProvider))
                                .subscribe {
                                    this.pinNotification.visibility = View.GONE
                                }
                    }

                    if (it.status == Resource.Companion.Status.LOADING) {

                        pinNotificationDisposable?.dispose()
                    }
                }

    }

    override fun commentClick(postId: Int) {
        // fragmentManager!! throws if the fragment is not attached when a cell reports the click.
        CommentDialogFragment.newInstance(postId).show(fragmentManager!!,"comment")
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_post_detail, container, false)


        recyclerView = view.findViewById(R.id.fragment_post_detail_wheel_view)
        pinNotification = view.findViewById(R.id.fragment_post_detail_added)
        pinText = view.findViewById(R.id.pinned)
        pinLocationImage = view.findViewById(R.id.imageView105)

        val snapHelper = PagerSnapHelper()
        // Makes a fling settle on exactly one post per page.
        snapHelper.attachToRecyclerView(recyclerView)

        focusManager = FocusManager(recyclerView)


        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view model is scoped to this fragment, so it outlives configuration changes, but
        // init still runs on every view creation.
        vm = ViewModelProviders.of(this).get(PostDetailViewModel::class.java)

        vm.init(null, arguments!!.getInt(POSITION_TAG))


        // The helper is not stored. It binds the view model's list event stream to recyclerView
        // under scopeProvider, and each item is an Observable<DataPost> that the cell keeps.
        object : RecyclerViewListHelper<Observable<DataPost>>(recyclerView, vm.getPostListEventObservable() , scopeProvider) {
            override fun onGetMore() {
                vm.getMore()
            }

            // Each cell gets this fragment's lifecycle and this fragment as its action callback.
            override fun getCellFromData(data: Observable<DataPost>, postition: Int) = PostDetailCell(data, this@PostDetailFragment.getLifecycle(), this@PostDetailFragment)

        }
    }

    override fun onStart() {
        super.onStart()

        // isVisible is false while the fragment is hidden, so focus resumes here only when it is
        // shown; onHiddenChanged covers later show and hide.
        if (this.isVisible()){
            focusManager.onResume()
        }

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        if (hidden){
            focusManager.onStop()
        }else{
            focusManager.onResume()
        }

    }

    override fun onStop() {
        super.onStop()

        // Stops unconditionally, even if focus was already stopped by hiding.
        focusManager.onStop()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, including the first one right after onViewCreated, so each return
        // to the screen asks the view model for more posts.
        vm.getMore()
    }



}
