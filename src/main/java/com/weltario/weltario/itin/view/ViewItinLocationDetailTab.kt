/*
 * Shows the note, action buttons and video posts for the itinerary location currently selected in
 * the activity's ViewItinViewModel. On creation it inflates its layout and subscribes to two of
 * the model's streams on the UI thread, both disposed when the activity is destroyed. Location
 * updates set the note and rebuild the action cells through setLocation; post updates rebuild the
 * video cells through setPost.
 */
package com.weltario.weltario.itin.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProviders

import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.extension.startPostDetailActivity
import com.weltario.weltario.itin.cells.LocationActionCell
import com.weltario.weltario.itin.cells.LocationVideoCell
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.fragments.ActionConfirmFragment
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.AutoDispose

import io.reactivex.Observable
import io.reactivex.functions.Consumer

class ViewItinLocationDetailTab(context: Context, attributeSet: AttributeSet): ConstraintLayout(context, attributeSet) {
    private val note: TextView
    private val actionRecyclerView: SimpleRecyclerView
    private val postRecyclerView: SimpleRecyclerView

    private val vm: ViewItinViewModel

    init {
        LayoutInflater.from(context).inflate(R.layout.view_itin_location_detail_tab, this, true)

        note = findViewById<TextView>(R.id.itin_location_detail_view_detail_tab_note_button)
        actionRecyclerView = findViewById<SimpleRecyclerView>(R.id.itin_location_detail_view_detail_tab_note_action_recyclerview)
        postRecyclerView = findViewById<SimpleRecyclerView>(R.id.itin_location_detail_view_detail_tab_note_video_recyclerview)

        // The context must be a LanguageSupportActivity or this cast throws; taking the ViewModel
        // from the activity gives this view the same instance as anything else asking that
        // activity.
        val activity = context as LanguageSupportActivity
        vm =  ViewModelProviders.of(activity).get(ViewItinViewModel::class.java)

        vm.selectLocationObservable.uiThread().`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide)).subscribe(object : Consumer<ViewItinViewModel.ItinViewData>{
            override fun accept(t: ViewItinViewModel.ItinViewData) {
                // A null or blank description leaves the previous note text in place instead of
                // clearing it.
                if(t.custom_description != null && t.custom_description.isNotBlank()){
                    note.text = t.custom_description
                }
                setLocation(t.location)
            }

        })

        vm.selectLocationPostObservalbe.uiThread().`as`(AutoDispose.autoDisposable(activity.onDestroyScopeProvide)).subscribe {
            // Null data is ignored, so the previous video cells stay shown.
            if(it.data != null){
                setPost(it.data)
            }
        }

    }

    /**
     * Both lists are cleared before the null check, so a null location empties the tab. DETAIL and
     * NAV cells are always added, and CALL, WEB and EMAIL only for non-null fields; a location
     * with just a phone yields three cells.
     */
    fun setLocation(location: DataLocation?){

        postRecyclerView.removeAllCells()
        actionRecyclerView.removeAllCells()

        if(location == null) return
        val actionList = mutableListOf<LocationActionCell>()

        actionList.add(LocationActionCell(location, ActionConfirmFragment.ACTION.DETAIL))
        actionList.add(LocationActionCell(location, ActionConfirmFragment.ACTION.NAV))
        if(location.phone != null){
            actionList.add(LocationActionCell(location, ActionConfirmFragment.ACTION.CALL))
        }

        if(location.website != null){
            actionList.add(LocationActionCell(location, ActionConfirmFragment.ACTION.WEB))
        }

        if(location.email != null){
            actionList.add(LocationActionCell(location, ActionConfirmFragment.ACTION.EMAIL))
        }


        actionRecyclerView.addCells(actionList)
    }

    fun setPost(list: List<Observable<DataPost>>){
        postRecyclerView.removeAllCells()

        // blockingFirst waits for each post to emit on the calling thread, here the UI thread, and
        // throws if an observable completes without emitting.
        val data = list.map { it.blockingFirst() }
        // Observables of the posts that have a video, in their original order.
        val observables = mutableListOf<Observable<DataPost>>()
        // Keeps observables index-aligned with new_data; for posts [A without video, B, C] it
        // holds [B's, C's], so tapping C opens index 1 in the pool.
        data.forEachIndexed { i, v -> if (v.video != null) observables.add(list[i]) }

        val new_data = mutableListOf<DataPost>()

        //Only get post with video.
        new_data.addAll(data.filter { it.video != null })

        val cells = mutableListOf<LocationVideoCell>()

        new_data.forEach {
            val cell  = LocationVideoCell(it)
            cell.setOnCellClickListener( object: SimpleCell.OnCellClickListener<DataPost> {
                override fun onCellClicked(item: DataPost) {
                    // The index comes from the same filtered list the pool is built from, so it
                    // points at the tapped post's observable.
                    context.startPostDetailActivity(PostDataPool.createFromList(observables), new_data.indexOf(item), true)
                }
            })

            cells.add(cell)
        }

        postRecyclerView.addCells(cells)
    }


}
