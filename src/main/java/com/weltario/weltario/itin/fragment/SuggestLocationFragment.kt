/*
 * Shows a bottom sheet with the details of one location above a paged list of posts for that
 * location. newInstance stores the location in the arguments, and onCreate reads it back.
 * onCreateView binds the detail view and its close button. When the dialog is shown, the show
 * listener sizes the sheet's collapsed height to fit the detail view. It then points the post
 * repository at the location and connects the repository's stream to the recycler view.
 */
package com.weltario.weltario.itin.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.lifecycle.Lifecycle

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.main.cells.PostsCell
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.utility.Util
import com.weltario.weltario.views.LocationDetailView2
import com.weltario.weltario.widget.RecyclerViewListHelper
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider

import io.reactivex.Observable

class SuggestLocationFragment : BottomSheetDialogFragment() {

    companion object {

        /**
         * Use this factory rather than the constructor, because onCreate force-unwraps the
         * arguments and throws if the location is not stored under Constants.LOCATION_TAG.
         */
        fun newInstance(location: DataLocation):SuggestLocationFragment {
            val fragment = SuggestLocationFragment()
            val args = Bundle()
            args.putSerializable(Constants.LOCATION_TAG, location)
            fragment.arguments = args
            return fragment
        }
    }


    private lateinit var location: DataLocation
    private lateinit var suggestLocationPostRV: SimpleRecyclerView
    private lateinit var locationDetailView2: LocationDetailView2

    private val postRepository = PostDataPool()
    /**
     * Subscriptions scoped by this provider are disposed when the fragment's lifecycle reaches
     * ON_DESTROY.
     */
    private val scopeProvider = AndroidLifecycleScopeProvider.from(lifecycle, Lifecycle.Event.ON_DESTROY)

    override fun onCreate(savedInstanceState: Bundle?) {
        setStyle(BottomSheetDialogFragment.STYLE_NORMAL, R.style.DialogFragment)
        // The cast requires that the serialized argument is a DataLocation, and a
        // ClassCastException is thrown otherwise.
        location =  arguments!!.getSerializable(Constants.LOCATION_TAG) as DataLocation
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view =  inflater.inflate(R.layout.suggest_location_fragment, container, false)
        // DialogFragment creates the dialog before the view, so dialog is already set here.
        dialog!!.setCanceledOnTouchOutside(true)
        suggestLocationPostRV = view.findViewById(R.id.suggest_location_post_rv)
        locationDetailView2 = view.findViewById(R.id.suggest_location_detail_view)
        locationDetailView2.setLocation(location)

        locationDetailView2.setCloseButtonOnClickListener(View.OnClickListener {
            dialog!!.dismiss()
        })
        return view
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        val dialog = super.onCreateDialog(savedInstanceState)

        // Work that needs the laid-out sheet is done on show, because the detail view's measured
        // height is only known once the dialog has been laid out.
        dialog.setOnShowListener { di ->

            try {
                val bottomSheet = (di as BottomSheetDialog).findViewById<FrameLayout>(R.id.design_bottom_sheet)
                val behavior = BottomSheetBehavior.from(bottomSheet!!)

                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
                val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
                // The collapsed sheet reveals the whole detail view plus a 10dp margin. Any
                // exception in this block, such as a missing sheet, is swallowed, so the sheet
                // keeps its default size and the list setup below still runs.
                bottomSheetBehavior.peekHeight = locationDetailView2.measuredHeight + Util.convertDPtoPX(10, (di as BottomSheetDialog).context)
            }catch (e:Exception){}


           // The location ID must be set before dataObservalbe is handed to the helper, so that
           // the stream delivers this location's posts.
           postRepository.setLocationID(location.location_id)
            object : RecyclerViewListHelper<Observable<DataPost>>(suggestLocationPostRV, postRepository.dataObservalbe, scopeProvider) {
                override fun getCellFromData(data: Observable<DataPost>, position: Int): SimpleCell<*, *> {
                    val cell = PostsCell(data, lifecycle)

                    // The repository and the position are passed on so the detail screen can open
                    // at the tapped post.
                    cell.setOnCellClickListener { it ->
                        if(context!= null){
                            context!!.startPostDetailActivity(postRepository, position)
                        }
                    }
                    return cell
                }

                // Paging is delegated to the repository, which pushes further posts through the
                // same observable.
                override fun onGetMore() {
                    postRepository.getMore()
                }
            }

        }
        return dialog
    }


    private fun setPost(posts: List<Observable<DataPost>>) {
        val loadedPosts = posts.map { it.blockingFirst() }
        val vidPosts = mutableListOf<Observable<DataPost>>()
        loadedPosts.forEachIndexed { index, post ->
            if (post.video != null) {
                vidPosts.add(posts[index])
            }
        }
    }
}
