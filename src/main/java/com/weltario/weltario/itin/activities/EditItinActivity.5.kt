package com.weltario.weltario.itin.activities

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.HOTEL_DAY_MAP_TAG
import com.weltario.weltario.itin.cells.InfoProvider
import com.weltario.weltario.itin.cells.ItinLocationPaddingCell
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.fragment.ItinConfirmExitFragment
import com.weltario.weltario.itin.fragment.ItinCreationFragment
import com.weltario.weltario.itin.view.DeleteView
import com.weltario.weltario.itin.view.SaveLocationView
import com.weltario.weltario.itin.viewModels.Checker
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.utility.ioThread
import com.weltario.weltario.utility.isGPSenable
import com.weltario.weltario.utility.uiThread
import io.reactivex.functions.Consumer

class EditItinActivity : LanguageSupportActivity(),
                         MapManager.OnMarkerClickListener,
                         DeleteView.DeleteViewInterface,
                         View.OnClickListener,
                         InfoProvider,
                         SaveLocationView.SavedViewInterface {

    private val LOG_TAG = EditItinActivity::class.java.simpleName
    private val REQEST_CODE_LOCATION = 991
    private lateinit var mapManager: MapManager

    internal var itinId: Int = 0

    private lateinit var mainRecyclerview : SimpleRecyclerView
    private lateinit var addLocationTextView : ImageView

    internal lateinit var editItinViewModel : EditItinViewModel

    private lateinit var listviewTextView: TextView
    private lateinit var userName: TextView
    private lateinit var userImage: ImageView
    private lateinit var userImageBg: ImageView
    private lateinit var backImage: ImageView
    private lateinit var shareButton: ImageView

    class ShowGPSDialog : PickerDialogFragment() {
        override fun getTitleResourceId() = R.string.enable_gps
        override fun handleConfirmClick() {
            // This opens the system location settings, where the user can turn GPS on.
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            dismiss()
        }
    }

    @SuppressLint("MissingPermission")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        //调用fragment itin创建fragment的onactivityResult
        supportFragmentManager.fragments.firstOrNull {
            it is ItinCreationFragment
        }?.let {
            (it as ItinCreationFragment).onActivityResult(requestCode, resultCode, data)
            return
        }

        //调用fragment itin list的onactivityResult
        supportFragmentManager.fragments.firstOrNull {
            it is ItinListFragment
        }?.let {
            (it as ItinListFragment).onActivityResult(requestCode, resultCode, data)
            return
        }

        // A cancelled picker leaves the current selection as it is; only RESULT_OK changes it.
        if (resultCode != Activity.RESULT_OK) return

        // 0: arrival airport chosen
        if (requestCode == 0) {
            // An OK result without a location extra clears the arrival airport.
            if (data!!.getSerializableExtra(Constants.LOCATION_TAG) != null) {
                val location = data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
                editItinViewModel.setArrivalAirport(location)
            } else
                editItinViewModel.setArrivalAirport(null)
        }
        // 1: departure airport chosen
        if (requestCode == 1) {
            // As with arrival, a missing extra clears the departure airport.
            if (data!!.getSerializableExtra(Constants.LOCATION_TAG) != null) {
                val location = data.getSerializableExtra(Constants.LOCATION_TAG) as DataLocation
                editItinViewModel.setDepartureAirport(location)
            } else
                editItinViewModel.setDepartureAirport(null)
        }
        // 2: hotels per day chosen
        if (requestCode == 2) {
            // The hotel extra is expected to map each day to a location.
            val location = data!!.getSerializableExtra(HOTEL_DAY_MAP_TAG) as MutableMap<Int, DataLocation>
            editItinViewModel.setHotelMap(location)
        }
    }

    /**
     * Pads the list up to 4 cells, e.g. 1 real cell gets 3 padding cells, and a list of 4 or more
     * gets none.
     */
    private fun showPaddingCells(){
        Log.e(LOG_TAG, "showPaddingCells")
        if(mainRecyclerview.allCells.size >= 4){
            return
        }

        val locationCells = mainRecyclerview.allCells

        val ad = List(4-mainRecyclerview.allCells.size){
            ItinLocationPaddingCell("")
        }

        val hasAirport = locationCells.firstOrNull {
            val data = it.item as? ItinMainData
            Checker.isAirport(data?.location)
        } != null

        val hasHotel = locationCells.firstOrNull {
            val data = it.item as? ItinMainData
            Checker.isHotel(data?.location)
        } != null

        if(locationCells.isEmpty()){
            mainRecyclerview.addCells(0, ad)
        }else{
            // On the last day an airport cell, and on other days a hotel cell, makes the padding
            // go before the final cell so that the final cell stays at the end; otherwise the
            // padding is appended.
            if(editItinViewModel.isCurrentDayLastDay()){
                if(hasAirport)
                    mainRecyclerview.addCells(mainRecyclerview.allCells.size-1, ad)
                else
                    mainRecyclerview.addCells(ad)
            }else{
                if(hasHotel)
                    mainRecyclerview.addCells(mainRecyclerview.allCells.size-1, ad)
                else
                    mainRecyclerview.addCells(ad)
            }
        }
    }

    fun clickAddLocationTextview(){
        // This goes through the same click handler as a tap on the add-location view.
        addLocationTextView.callOnClick()
    }

    @SuppressLint("MissingPermission")
    private fun enableMyLocation() {
        // This has three outcomes: without permission it asks for it, with GPS off it shows the
        // settings dialog, and only with both does it turn on the location layer.
        if (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                    REQEST_CODE_LOCATION)
        } else if (isGPSenable(this)) {
            mapManager.enableMyLocation()
        } else {
            val f = ShowGPSDialog()
            f.show(supportFragmentManager)
        }
    }


    override fun onBackPressed() {
        // With fragments on the back stack, the header is reset before popping; with none, the
        // user has to confirm leaving instead of the activity closing.
        if(supportFragmentManager.backStackEntryCount > 0){
            if (supportFragmentManager.backStackEntryCount > 0) {
                listviewTextView.text = getString(R.string.main_list_view)

                userName.visibility = View.INVISIBLE
                userImage.visibility = View.INVISIBLE
                userImageBg.visibility = View.INVISIBLE
                backImage.visibility = View.INVISIBLE
                shareButton.visibility = View.INVISIBLE
            }
            super.onBackPressed()
        }else{
            val f = ItinConfirmExitFragment()
            f.show(supportFragmentManager)
        }
    }

    override fun onPause() {
        // The editing flag is cleared only when the activity is really closing and has an
        // itinerary id above 0; the result is ignored.
        if(isFinishing){
            if(itinId > 0){
                ioThread(editItinViewModel.setItineraryNotEditing(itinId))
                        .subscribe( Consumer {
                        })
            }
        }
        super.onPause()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == REQEST_CODE_LOCATION) {
            // A grant re-runs the check so the GPS test still applies; a denial or an empty result
            // does nothing.
            if (grantResults.isNotEmpty() && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                enableMyLocation()
            }
        }
    }

    fun clickSuggestionLocation(item: DataLocation){
        mapManager.zoomTo(LocationMarker(item, 0, null, ""), false)
    }

    fun saveItinerary(){
        uiThread(editItinViewModel.saveItin()).subscribe(Consumer {
        })
    }
}
