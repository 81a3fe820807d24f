package com.weltario.weltario.itin.activities

import android.view.DragEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.cells.InfoProvider
import com.weltario.weltario.itin.data.ItinDayDragData
import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment
import com.weltario.weltario.itin.fragment.ConfirmBackToSavePointFragment
import com.weltario.weltario.itin.fragment.ItinMenuFragment
import com.weltario.weltario.itin.view.DeleteView
import com.weltario.weltario.itin.view.ItinSavedLocationView
import com.weltario.weltario.itin.view.ItinSuggestionView
import com.weltario.weltario.itin.view.SaveLocationView
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.utility.shareText
import com.weltario.weltario.utility.showToast
import java.net.URLEncoder

class EditItinActivity : LanguageSupportActivity(), MapManager.OnMarkerClickListener,
        DeleteView.DeleteViewInterface,
        View.OnClickListener, InfoProvider, SaveLocationView.SavedViewInterface{

    private lateinit var fragmentContainer: ConstraintLayout

    private lateinit var mainRecyclerview: SimpleRecyclerView
    private lateinit var dayRecyclerView: SimpleRecyclerView
    private lateinit var listviewButton: ImageView
    private lateinit var listviewTextView: TextView
    private lateinit var suggestLocationView: ItinSuggestionView
    private lateinit var menuButton: ImageView
    private lateinit var savePointText: TextView
    private lateinit var saveTimeText: TextView
    private lateinit var addLocationTextView: ImageView
    private lateinit var savedLocationView : ItinSavedLocationView
    private lateinit var deleteView: DeleteView
    lateinit var editItinViewModel: EditItinViewModel
    private var city: DataCity? = null
    var itinId: Int = 0

    private lateinit var searchButton: View
    private lateinit var savedLocationButton: View
    private lateinit var userImage: ImageView
    private lateinit var userImageBg: ImageView
    private lateinit var userName: TextView
    private lateinit var backImage: ImageView
    private lateinit var dayAdd: ImageView
    private lateinit var gpsButton: View
    private lateinit var arrangeButton: View
    private lateinit var shareButton: ImageView



    /**
     * Each branch matches the clicked view by identity, so a view not listed here is ignored.
     */
    override fun onClick(v: View?) {
        if (v == addLocationTextView) {
            suggestLocationView.showWithAnimation()
        } else if (v == listviewButton) {
            val manager = supportFragmentManager
            // A non-empty back stack means the list fragment is showing, so this press pops it and
            // returns to the map. The profile header, back arrow and share button are shown only
            // alongside the list.
            if (manager.backStackEntryCount > 0) {
                listviewTextView.text = getString(R.string.main_list_view)
                userName.visibility = View.INVISIBLE
                userImage.visibility = View.INVISIBLE
                userImageBg.visibility = View.INVISIBLE
                backImage.visibility = View.INVISIBLE
                shareButton.visibility = View.INVISIBLE
                manager.popBackStack()
            } else {
                listviewTextView.text = getString(R.string.map_view)
                var transaction = manager.beginTransaction()
                // The list is added under the "list" back-stack entry, so the next press, or the
                // back image, pops it again.
                transaction.add(fragmentContainer.id, ItinListFragment.newInstance(), "list").addToBackStack("list").commit()
                userName.visibility = View.VISIBLE
                userImage.visibility = View.VISIBLE
                userImageBg.visibility = View.VISIBLE
                backImage.visibility = View.VISIBLE
                shareButton.visibility = View.VISIBLE
            }
        } else if (v == backImage) {
            // Reuses the list/map toggle, so the header visibility stays in step with the back
            // stack.
            listviewButton.performClick()
        } else if (v == shareButton) {
            // The itinerary is saved before the share text is built from the view model.
            saveItinerary()
            editItinViewModel.itinSync
            var name = userName.text.toString()
            var city = editItinViewModel.itinMetaPack.city?.name?.parse()
            var itinName = editItinViewModel.itinMetaPack.name
            var id = editItinViewModel.itinId
            // Only the itinerary name and user name are URL-encoded, as UTF-8. The id and locale
            // go into the query string as they are.
            var shareText = getString(R.string.share_text_itin, name, city, itinName, Constants.SHARE_LINK + Constants.SHARE_LINK_MODULE_ITINERARY + "?" + Constants.SHARE_LINK_PARAMETER_ITINERARY_ID + "=" + id + "&" + Constants.SHARE_LINK_PARAMETER_ITINERARY_NAME + "=" + URLEncoder.encode(itinName, "UTF-8") + "&" + Constants.SHARE_LINK_PARAMETER_USER_NAME + "=" + URLEncoder.encode(name, "UTF-8") + "&" + Constants.SHARE_LINK_PARAMETER_LOCALE + "=" + WeltarioPreferenceManager.getServerNeededLocale())
            shareText(this, shareText)
        } else if (v == menuButton) {
            ItinMenuFragment().show(supportFragmentManager)
        } else if (v == dayAdd) {
            editItinViewModel.addItinDay()
            val size = mainRecyclerview.allCells.lastIndex
            dayRecyclerView.smoothScrollToPosition(size)
            showToast(this, R.string.added)
        } else if (v == arrangeButton) {
            AutoArrangeMethodFragment().show(supportFragmentManager)
        } else if (v == searchButton) {
            suggestLocationView.showWithAnimation(true)
        } else if (v == gpsButton) {
            enableMyLocation()
        } else if (v == savedLocationButton) {
            savedLocationView.showWithAnimation()
        } else if (v == savePointText) {
            ConfirmBackToSavePointFragment.newInstance(ConfirmBackCallback(this)).show(supportFragmentManager)
        } else if (v == saveTimeText) {
            ConfirmBackToSavePointFragment.newInstance(ConfirmSaveTimeCallback(this)).show(supportFragmentManager)
        }
    }
    
    /**
     * Decides whether a drop over the delete view is consumed, and performs the removal when it
     * is.
     */
    override fun shouldAllowDropInDeleteView(v: View, dragEvent: DragEvent): Boolean {
        var data = dragEvent.localState
        // New-item data is acted on only at ACTION_DROP. Other drag events for it fall through to
        // false.
        if (data is NewItinDragData && dragEvent.action == DragEvent.ACTION_DROP) {
            if (data.origin == NewItinDragData.ORIGIN.MAIN) {

                if (data.dragCell != null) {
                    // The cell is removed from the list before the view model drops its dragged
                    // item.
                    mainRecyclerview.removeCell(data.dragCell!!)
                }
                editItinViewModel.removeCurrentDragging()
                deleteView.visibility = View.GONE
                return true
            }
        }

        if (data is NewItinDragData && dragEvent.action == DragEvent.ACTION_DROP) {
            // A saved location is removed and the delete view hidden, but this path does not
            // return true.
            if (data.origin == NewItinDragData.ORIGIN.SAVED) {

                var location = data.location
                editItinViewModel.removeSavedLocation(location)
                deleteView.visibility = View.GONE
            }
        }

        if (data is ItinDayDragData) {
            // At least one day must remain, so dropping the only day is refused and nothing is
            // removed.
            return if (editItinViewModel.daysCount > 1) {
                editItinViewModel.removeDraggingDay()
                deleteView.visibility = View.GONE
                true
            } else {
                false
            }
        }
        return false
    }
    
    override fun onMarkerClick(marker: LocationMarker) {
        // Only markers whose payload is an Int are handled. That Int is taken as the itinerary
        // location position, and other payloads are ignored.
        if (marker.payLoad is Int) {
            val position = marker.payLoad as Int
            clickOnItinLocation(position)
        }
    }
}
