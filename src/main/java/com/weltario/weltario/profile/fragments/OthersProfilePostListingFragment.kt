/*
 * Lists another user's pinned posts or posts in a paged ListingFragment, picked by a type string
 * in the fragment arguments. The user id in the arguments goes to OtherProfileViewModel.init
 * before the base class sets up the view. Paging, cell clicks and the data stream each choose the
 * pin or post repository by the same test. A type equal to TYPE_PIN's name means pins, and any
 * other value means posts.
 */
package com.weltario.weltario.profile.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProviders
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.fragments.ListingFragment
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.viewModels.OtherProfileViewModel
import io.reactivex.Observable

class OthersProfilePostListingFragment : ListingFragment<Observable<DataPost>>() {

    /**
     * The type is read from the arguments on each call. The !! throws if the fragment was made
     * without arguments.
     */
    override fun getMore() {
        if (arguments!!.getString(LIST_TYPE_TAG) == LIST_TYPE.TYPE_PIN.name)
            vm.getMorePin()
        else vm.getMorePost()
    }

    override fun getCellFromData(data: Observable<DataPost>, position: Int): SimpleCell<*, *> {
        val cell = PostsCell(data, lifecycle)
        // The click passes the same repository that feeds the list, with the cell's position, to
        // the detail screen.
        cell.setOnCellClickListener() {
            requireContext().startPostDetailActivity(
                    if (arguments!!.getString(LIST_TYPE_TAG) == LIST_TYPE.TYPE_PIN.name)
                        vm.pinRepository
                    else vm.userPostRepository,
                    position)
        }
        return cell
    }

    override fun onCellsAdded() {

    }

    override fun onAfterFirstAddSent() {
    }

    /**
     * init runs before the base-class call, so the repositories read in getObserVable have the
     * user id. A missing id reads as 0, Bundle's default for getInt.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        vm = ViewModelProviders.of(this).get(OtherProfileViewModel::class.java)
        vm.init(arguments!!.getInt(Constants.USER_ID_TAG))
        super.onViewCreated(view, savedInstanceState)
    }

    private lateinit var vm: OtherProfileViewModel

    override fun getView(inflater: LayoutInflater?, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater!!.inflate(R.layout.post_list, container, false)
        return view
    }

    /**
     * Returns the repository stream directly: no token check and no refresh handling, unlike the
     * own-profile list.
     */
    override fun getObserVable(): Observable<EventWithPayload<Observable<DataPost>>> {
        return if (arguments!!.getString(LIST_TYPE_TAG) == LIST_TYPE.TYPE_PIN.name)
            vm.pinRepository.dataObservalbe
        else vm.userPostRepository.dataObservalbe
    }

    override fun getRecyclerView(view: View): SimpleRecyclerView {
        return view.findViewById(R.id.recycler_view)
    }


    companion object {

        private const val LIST_TYPE_TAG = "list_type_tag"

        /**
         * Both the user id and the type name go in the arguments, where the fragment reads them
         * back.
         */
        fun newInstance(userId: Int, type: LIST_TYPE): OthersProfilePostListingFragment {
            val myFragment = OthersProfilePostListingFragment()
            val args = Bundle()
            args.putInt(Constants.USER_ID_TAG, userId)
            args.putString(LIST_TYPE_TAG, type.name)
            myFragment.arguments = args
            return myFragment
        }

        enum class LIST_TYPE {
            TYPE_PIN, TYPE_POST
        }
    }

}
