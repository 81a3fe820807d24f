/*
 * Shows a paged list of the users who follow, or are followed by, one user, with a follow button
 * on each row. newInstance checks the type and stores it with the user id in the arguments.
 * onCreate reads both values and passes them to FollowerViewModel.init, so the arguments must be
 * set before the fragment is created. onCreateView sets the header title from the type and binds
 * the view model's listing stream to the recycler view through an anonymous
 * RecyclerViewListHelper. Row clicks either follow or unfollow through the view model, scoped to
 * scopeProvider, or call startOtherUserActivity with that row's user id.
 */
package com.weltario.weltario.main.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startOtherUserActivity
import com.weltario.weltario.main.cells.FollowerCell
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.utility.goToLoginIfNotLoggedin
import com.weltario.weltario.viewModels.FollowerViewModel
import com.weltario.weltario.viewModels.OtherProfileViewModel
import com.weltario.weltario.views.HeaderView
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable

class FollowerFolleeFragment:AutoDisposeFragment(){

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var header : HeaderView

    /**
     * The type is read lazily and first used in onCreate, so the arguments must already exist by
     * then; the !! throws if they are null.
     */
    private val type by lazy{ arguments!!.getInt(Constants.FOLLOWFRAGMENT_TYPE_TAG)}
    private lateinit var vm : FollowerViewModel
    private lateinit var othervm :OtherProfileViewModel


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        vm= ViewModelProviders.of(this).get(FollowerViewModel::class.java)
        // The user id falls back to -1 if the key is absent, but newInstance always writes it.
        vm.init(arguments!!.getInt(Constants.USER_ID_TAG,-1), type)

        othervm= ViewModelProviders.of(this).get(OtherProfileViewModel::class.java)

    }
    companion object {
        fun newInstance(type: Int, userId: Int): FollowerFolleeFragment{
            val fragment = FollowerFolleeFragment()
            // Only these two types are accepted; any other value throws instead of returning a
            // fragment.
            if(type == Constants.TYPE_FOLLOWER || type == Constants.TYPE_FOLLOWEE){
                val args = Bundle()
                args.putInt(Constants.FOLLOWFRAGMENT_TYPE_TAG, type)
                args.putInt(Constants.USER_ID_TAG, userId)
                fragment.arguments = args
                return fragment
            }else{
                throw Throwable("imcopatiable")
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.followerfollowee_fragment, container, false)
        this.recyclerView = view.findViewById(R.id.followerfragment_recyclerview)
        this.header = view.findViewById(R.id.headerView3)


        // Any type other than TYPE_FOLLOWEE gets the fan title, so with the check in newInstance
        // TYPE_FOLLOWER maps to fan.
        header.setTitle(if(type==Constants.TYPE_FOLLOWEE) R.string.following else R.string.fan)

        //SETUP OBSEVER FOR recyclerviews
        object: RecyclerViewListHelper<Observable<DataUser>>(recyclerView,vm.getlistingObs(),scopeProvider){
            override fun onGetMore() {
                vm.getMore()
            }

            // The cell gets the row's Observable and the fragment lifecycle rather than a plain
            // DataUser.
            override fun getCellFromData(data: Observable<DataUser>, postition: Int): SimpleCell<*, *> {
                val cell = FollowerCell(data, lifecycle)
                cell.listener = object: FollowerCell.OnFollowCellViewClickListener {

                    override fun onFollowButtonClick(item: DataUser) {
                        // The current has_followed flag picks the action: true unfollows, false
                        // follows. The result is discarded, and AutoDispose ends the subscription
                        // with the fragment's scope.
                        if(item.stats.has_followed){//since the has_followed return boolean
                            vm.unfollowUser(item.userid)
                                .goToLoginIfNotLoggedin(requireContext())
                                .`as`(AutoDispose.autoDisposable(this@FollowerFolleeFragment.scopeProvider))
                                .subscribe {}
                        }else{
                            vm.followUser(item.userid)
                                .goToLoginIfNotLoggedin(requireContext())
                                .`as`(AutoDispose.autoDisposable(this@FollowerFolleeFragment.scopeProvider))
                                .subscribe {}
                        }

                    }

                    override fun onUserClick(item: DataUser) {
                        // The safe call skips navigation when the fragment has no context, whereas
                        // requireContext in the follow branch would throw.
                        context?.apply {
                            startOtherUserActivity(item.userid)
                        }
                    }
                }
                return cell
            }

        }

        return view
    }


}
