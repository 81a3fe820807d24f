package com.weltario.weltario.itin.activities

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModel
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.itin.cells.InfoProvider
import com.weltario.weltario.itin.cells.ItinLocationPaddingCell
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.view.DeleteView
import com.weltario.weltario.itin.view.ItinLocationDetailView
import com.weltario.weltario.itin.view.ItinSavedLocationView
import com.weltario.weltario.itin.view.ItinSuggestionView
import com.weltario.weltario.itin.view.SaveLocationView
import com.weltario.weltario.itin.viewModels.Checker
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.LocationDetailViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.map.LatLng
import com.weltario.weltario.map.LocationLine
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.mapToOther
import com.weltario.weltario.utility.Util
import com.weltario.weltario.utility.notifyAllItemChage
import com.weltario.weltario.utility.showError
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable

class EditItinActivity : LanguageSupportActivity(), MapManager.OnMarkerClickListener, DeleteView.DeleteViewInterface, View.OnClickListener, InfoProvider, SaveLocationView.SavedViewInterface {



    private lateinit var airPortCountText : TextView
    private lateinit var hotelCountText : TextView
    private lateinit var nightLifeCountText : TextView
    private lateinit var restaurantCountText : TextView
    private lateinit var shoppingCountText : TextView
    private lateinit var viewCountText : TextView
    private lateinit var suggestLocationView : ItinSuggestionView
    private lateinit var savedLocationView : ItinSavedLocationView
    private lateinit var locationDetailView : ItinLocationDetailView
    private lateinit var mainRecyclerview : SimpleRecyclerView
    private lateinit var mapManager : MapManager

    lateinit var editItinViewModel : com.weltario.weltario.itin.viewModels.EditItinViewModel
    private lateinit var locationDetailViewModel : LocationDetailViewModel
    private lateinit var currentCityFirstLocationViewModel : CurrentCityFirstLocationViewModel

    private var cityId : String? = null

    private val LOG_TAG : String = EditItinActivity::class.java.simpleName


    private fun handleMapMovement(it: com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass) {
        Log.d(LOG_TAG, "got map Movement ${it.ACTION}  ${it.dayList.size}")
        if(it.ACTION == com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass.MAP_ACTION.DAY) {


            // Markers and lines from the previous day are cleared before this day's are drawn, so
            // they never stack.
            mapManager.clearMap()
            // Each marker's label comes from the first value of the entry's observable, read
            // synchronously with blockingFirst, so this blocks until that value arrives; the list
            // index becomes the marker's order. A null location throws here.
            val locationMarkerDay = it.dayList.mapIndexed { index, it ->
                LocationMarker(it.location!!,(it.observable.blockingFirst() as ItinMainChaingData).displayPosition,index)
            }
            mapManager.addlocations(locationMarkerDay)

            // hotels and airports are left out of the day line and the camera bounds
            val locationMarkerDayFilter = locationMarkerDay.filter { !(com.weltario.weltario.itin.viewModels.Checker.isHotel(it.location) || com.weltario.weltario.itin.viewModels.Checker.isAirport(it.location) ) }
            // The camera fits only the filtered markers, with 100dp of padding.
            mapManager.fitBound(locationMarkerDayFilter,Util.convertDPtoPX(100,this))
            val dayLine = LocationLine(locationMarkerDayFilter)
            dayLine.width = 5
            mapManager.addLocationLine(dayLine)
            //make Airport Line

            val airport = locationMarkerDay.find { Checker.isAirport(it.location)}
            // Only the first airport in the day is linked. It joins the marker before it, or the
            // next one when it is first: [A, B, airport] links to B, [airport, A, B] links to A.
            // An airport alone in the day gets no line.
            val idx = locationMarkerDay.indexOf(airport)

            if(airport != null ) {
                val airPairF = if(idx == 0) {
                    locationMarkerDay.getOrNull(1)
                } else {
                    locationMarkerDay.getOrNull(idx - 1)
                }

                airPairF?.apply {
                    val airLine = LocationLine(listOf(airport,this))
                    airLine.width = 5
                    airLine.color = Color.GRAY
                    mapManager.addLocationLine(airLine)
                }
            }

            //make hotel line
            val hotel = locationMarkerDay.find { Checker.isHotel(it.location) }
            // Same pairing rule as the airport line, again for the first hotel only.
            hotel?.apply {
                val idxHotel = locationMarkerDay.indexOf(hotel)
                val hotelPairF = if(idxHotel == 0) {
                    locationMarkerDay.getOrNull(1)
                } else {
                    locationMarkerDay.getOrNull(idxHotel - 1)
                }

                hotelPairF?.let {
                    val hotelLine = LocationLine(listOf(hotel,it))
                    hotelLine.width = 5
                    hotelLine.color = Color.GRAY
                    mapManager.addLocationLine(hotelLine)
                }

            }


        }
        if(it.ACTION == com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass.MAP_ACTION.LOCATION) {
            // Throws if dayList is empty or its first location is null.
            mapManager.zoomTo(LocationMarker(it.dayList.first().location!!))
        }
        if(it.ACTION == com.weltario.weltario.itin.viewModels.EditItinViewModel.MapMovementClass.MAP_ACTION.CITY) {
            Log.i("MyMap","handleMapMovement")
            // Throws if cityId is still null. Only ERROR and SUCCESS are handled; any other status
            // is ignored.
            currentCityFirstLocationViewModel.getCurrentCityFirstLocationObs(cityId!!).uiThread().subscribe {
                when (it.status) {
                    Resource.Companion.Status.ERROR -> {
                        this.showError(it.message ?: "unexpected")
                    }
                    Resource.Companion.Status.SUCCESS -> {
                        mapManager.zoomTo(LatLng(it.data!!.lat,it.data!!.lng))
                    }

                }

            }

        }
    }


    class CurrentCityFirstLocationViewModel  : ViewModel() {

        fun getCurrentCityFirstLocationObs(city_id : String) : Observable<Resource<DataLocation>> {
            // Only one location (page 0, limit 1) is requested, and its first entry is taken. Any
            // error in the stream becomes an ERROR resource with null data instead of reaching the
            // subscriber as onError.
            val temp = MainRepository.listLocations(page = 0,limit = 1,cityId = city_id)
                .mapToOther { it.first() }
                .onErrorReturn {
                    Resource.error(it.message ?: "", null)
                }

            return temp
        }
    }

    private fun initWithNewItin(data : DataItin) {

        // Old cells are removed before the view model loads the new itinerary, so stale rows never
        // mix with the new data.
        mainRecyclerview.removeAllCells()
        editItinViewModel.initWithNewItin(data)
    }


    private fun clickOnItinLocation(position: Int,data: ItinMainData) {
        // Clicking the location that is already shown while the detail view is open acts as a
        // toggle: it closes the panels and resets the current day instead of reopening.
        if(data.location == locationDetailViewModel.latestLocation?.location) {
            if(locationDetailView.visibility == View.VISIBLE) {
                locationDetailView.closeWithAnimation()
                editItinViewModel.resetCurrentDay()
                savedLocationView.closeWithAnimation()
                return
            }
        }
        locationDetailView.showWithAnimation()
        suggestLocationView.closeWithAnimation()
        savedLocationView.closeWithAnimation()
        locationDetailViewModel.newLocation(position,data)
        editItinViewModel.onLocationClick(data)
    }

    fun clickOnItinLocation(position: Int) {
        clickOnItinLocation(position, editItinViewModel.getLocationForCurrentDay(position))
        // Every cell is refreshed so the highlight moves to the newly clicked location.
        mainRecyclerview.notifyAllItemChage()
    }


    fun closeItinLocationDetail() {
        locationDetailView.closeWithAnimation()
    }

    fun setDay(day : Int) {
        editItinViewModel.setDay(day)
    }

    fun setCurrentDayTransitMode(position: Int, transit: ItinMainChaingData.TRANSIT_METHOD) {
        editItinViewModel.setCurrentDayTransitMode(position,transit)
    }


    private fun clearPaddingCells() {
        Log.e(LOG_TAG,"clearPaddingCells")
        // filter builds a separate list, so cells are removed without changing the list being
        // iterated.
        mainRecyclerview.allCells.filter {
            it is ItinLocationPaddingCell
        }.forEach {
            mainRecyclerview.removeCell(it)
        }
    }

    fun popAllMenuFragment() {
        // Reversed so the most recently added pickers are dismissed first.
        supportFragmentManager.fragments.reversed().forEach {
            (it as? PickerDialogFragment)?.dismiss()
        }
    }


    private fun renderElementView(pack: com.weltario.weltario.itin.viewModels.EditItinViewModel.ItinElementCountPack) {
        viewCountText.text = pack.viewElement.toString()
        shoppingCountText.text = pack.shoppingElement.toString()
        restaurantCountText.text = pack.restaurantElement.toString()
        nightLifeCountText.text = pack.nightLifeElement.toString()
        hotelCountText.text = pack.hotelElement.toString()
        airPortCountText.text = pack.airPortElement.toString()
    }

    companion object {
        fun startMyItinEdit(context: Context,itinID : Int) {
            val intent = Intent(context,EditItinActivity::class.java)
            // Stored as an Int extra, so the reader must read it with getIntExtra.
            intent.putExtra(Constants.ITIN_ID_TAG,itinID)
            context.startActivity(intent)
        }
    }

}
