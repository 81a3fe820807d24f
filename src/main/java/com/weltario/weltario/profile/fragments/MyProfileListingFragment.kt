/*
 * Shows the signed-in user's own pinned posts or own posts, picked by a type stored in the
 * fragment arguments, as a paged list built on ListingFragment. Each base-class hook (getMore,
 * getObserVable, getCellFromData) reads listType and routes to the matching
 * ProfileFragmentViewModel call or repository. onViewCreated creates both view models and wires
 * reloads from user changes and swipe-to-refresh before calling the base class. getObserVable ends
 * the spinner after each event and, with no token, yields only an end event.
 */
package com.weltario.weltario.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.fragments.ListingFragment
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.ProfileFragmentViewModel
import com.weltario.weltario.viewModels.UserViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable

class MyProfileListingFragment : ListingFragment<Observable<DataPost>>() {

    /**
     * Asks the view model for the next page of whichever list this instance shows.
     */
    override fun getMore() {
        when (listType) {
            LIST_TYPE.TYPE_PIN -> vm.getMorePin()
            LIST_TYPE.TYPE_POST -> vm.getMoreMypost()
        }
    }

    /**
     * Each PostsCell opens the post detail screen with the backing repository and the cell's
     * position, so the detail view can index into the same list.
     */
    override fun getCellFromData(data: Observable<DataPost>, position: Int): SimpleCell<*, *> {
        val cell = PostsCell(data, lifecycle)
        cell.setOnCellClickListener() {
            requireContext().startPostDetailActivity(
                    when (listType) {
                        LIST_TYPE.TYPE_PIN -> vm.pinRepos
                        LIST_TYPE.TYPE_POST -> vm.myPostRepos
                    }
            ,
                    position)
        }
        return cell
    }

    override fun onCellsAdded() {
    }

    /**
     * The pin list reloads each time its page becomes visible; the post list does not.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser && listType == LIST_TYPE.TYPE_PIN) vm.reloadPinRepos()
    }

    /**
     * Checks userVisibleHint so a resumed but hidden pin page does not reload.
     */
    override fun onResume() {
        super.onResume()
        if (userVisibleHint && listType == LIST_TYPE.TYPE_PIN) vm.reloadPinRepos()
    }

    override fun onAfterFirstAddSent() {
    }

    /**
     * vm is assigned here, before the base-class call, because getObserVable and the listeners
     * below read it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vm = ViewModelProviders.of(this).get(ProfileFragmentViewModel::class.java)
        userVm = ViewModelProviders.of(this).get(UserViewModel::class.java)

        // A change of user reloads the shown list; AutoDispose ends the subscription with
        // scopeProvider.
        userVm.getUserChangeObs().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
            when (listType) {
                LIST_TYPE.TYPE_PIN -> vm.pinRepos.reload()
                LIST_TYPE.TYPE_POST -> vm.myPostRepos.reload()
            }
        }

        // Pull-to-refresh only starts a reload; getObserVable turns the spinner off once data
        // arrives.
        refreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                when (listType) {
                    LIST_TYPE.TYPE_PIN -> vm.pinRepos.reload()
                    LIST_TYPE.TYPE_POST -> vm.myPostRepos.reload()
                }
            }
        })
        super.onViewCreated(view, savedInstanceState)
    }

    private lateinit var vm: ProfileFragmentViewModel
    private lateinit var userVm: UserViewModel

    private lateinit var refreshLayout: SwipeRefreshLayout

    /**
     * refreshLayout is set only here, so any use of it before this runs throws for an
     * uninitialised lateinit. A null inflater throws at the !!.
     */
    override fun getView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {

        val view = inflater!!.inflate(R.layout.profile_list, container, false)
        refreshLayout = view.findViewById(R.id.swipe_refresh_layout)
        return view
    }

    override fun getObserVable(): Observable<EventWithPayload<Observable<DataPost>>> {
        // With no token the list gets one end event and never subscribes to a repository, so the
        // spinner is not reset there.
        return if (SelfUserRepository.getToken() == null) {
            Observable.just(EventWithPayload.buildEnd<Observable<DataPost>>())
        } else {
            when (listType) {
                LIST_TYPE.TYPE_POST -> vm.getMyPostObs()
                LIST_TYPE.TYPE_PIN -> vm.getPinObs()
            }.doAfterNext {
                // Runs after every emitted event, not just the first, so each reload clears the
                // spinner.
                refreshLayout.isRefreshing = false
            }
        }
    }

    /**
     * Computed on every read from the arguments. Only the exact name of TYPE_POST selects posts; a
     * missing or different value gives TYPE_PIN. Absent arguments throw.
     */
    private val listType: LIST_TYPE
        get() = if (arguments!!.getString(LIST_TYPE_TAG) == LIST_TYPE.TYPE_POST.name)
            LIST_TYPE.TYPE_POST
        else
            LIST_TYPE.TYPE_PIN

    override fun getRecyclerView(view: View): SimpleRecyclerView {
        return view.findViewById(R.id.recycler_view)
    }

    companion object {

        private const val LIST_TYPE_TAG = "list_type_tag"

        /**
         * Stores the enum's name as a string; listType reads it back by comparing against that
         * name.
         */
        fun newInstance(type: LIST_TYPE): MyProfileListingFragment {
            val myFragment = MyProfileListingFragment()
            val args = Bundle()
            args.putString(LIST_TYPE_TAG, type.name)
            myFragment.arguments = args
            return myFragment
        }

        enum class LIST_TYPE {
            TYPE_PIN, TYPE_POST
        }
    }

}
