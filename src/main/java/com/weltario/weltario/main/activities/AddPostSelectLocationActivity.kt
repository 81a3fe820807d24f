/*
 * Lets the user choose a place for a post and returns it to the calling screen as an activity
 * result. Typed text is sent to LocationSearchViewModel as a keyword, either on Enter or after a
 * two-second pause. Its observable fills the list with prediction cells. A city filter narrows the
 * search and can be set two ways: from the picker dialog, or from the first location fix, which
 * CurrentCityViewModel resolves to a city. Tapping a prediction puts its description, place id and
 * the view model's session token into the result and closes the screen.
 */
package com.weltario.weltario.main.activities

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.util.Log
import android.view.KeyEvent
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.main.cells.SearchLocationPredictionCell
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.dialog.CityLevelCell
import com.weltario.weltario.main.fragments.PickerDialogFragment
import com.weltario.weltario.main.fragments.VideoCitySelectFragment
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.hideKeyboard
import com.weltario.weltario.utility.showError
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CurrentCityViewModel
import com.weltario.weltario.viewModels.LocationSearchViewModel

import java.io.Serializable
import java.util.concurrent.TimeUnit

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class AddPostSelectLocationActivity : LanguageSupportActivity(), LocationListener, PickerDialogFragment.PickerDialogFragmentInterface {

    /**
     * Called by the picker when a city is confirmed. The cast expects the picker to deliver only
     * CityLevelCell; any other cell type throws ClassCastException. The label always shows the
     * chosen name.
     */
    override fun onItemConfirm(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
        val cityLevelCell = (cell as CityLevelCell)
        videoCitySearch.text = cityLevelCell.item.name.parse()
        // The all-city entry is matched by id, not by name, and sends an empty string as the city
        // instead of its name.
        if (cityLevelCell.item.id == CityLevelRepository.ALL_CITY.id) {
            vm.setcity("")
        } else {
            vm.setcity(cityLevelCell.item.name.parse())
        }

    }

    override fun onConfrimClick() {
    }

    override fun onCellClick(pickerDialogFragment: PickerDialogFragment, cell: SimpleCell<*, *>) {
    }


    fun getTitleResourceId(): Int? {
        return R.string.location_cate_select_title
    }


    private lateinit var vm: LocationSearchViewModel
    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var videoCitySearch: TextView
    private lateinit var videoGpsBtn: ImageView

    private lateinit var locationManager: LocationManager
    private lateinit var currentCityViewModel: CurrentCityViewModel

    /**
     * A null location is ignored. The first fix from either provider triggers one city lookup.
     */
    override fun onLocationChanged(location: android.location.Location?) {
        if (location != null) {
            val lat: Double = location.latitude
            val long: Double = location.longitude
            Log.i("LocationChanged", lat.toString() + "," + long)

            // Both the GPS and network requests are removed here, so later fixes do not start
            // further lookups until permission is requested again.
            locationManager.removeUpdates(this)

            currentCityViewModel
                    .getCurrentCityObs(location.latitude, location.longitude)
                    .uiThread()
                    .subscribe {
                        // LOADING and other states are ignored. Only a successful lookup with data
                        // changes the city label and filter.
                        when (it.status) {
                            Resource.Companion.Status.SUCCESS -> {
                                Log.i("LocationUpdate", "Success")
                                it.data?.let {
                                    setSearchCityName(it.name.parse())
                                }
                            }
                            Resource.Companion.Status.ERROR -> {
                                this.showError(it.message ?: "unexpected")
                            }
                            else -> {}
                        }
                    }
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_post_select_location)

        recyclerView = findViewById(R.id.activity_add_post_select_location_recycler_view)
        videoCitySearch = findViewById(R.id.video_city_search)
        videoGpsBtn = findViewById(R.id.video_gps_btn)

        vm = ViewModelProviders.of(this).get(LocationSearchViewModel::class.java)
        currentCityViewModel = ViewModelProviders.of(this).get(CurrentCityViewModel::class.java)


        // Each search passes through LOADING before SUCCESS or ERROR. Clearing the cells on
        // LOADING is what lets SUCCESS simply append cells without duplicating earlier results.
        vm.observable.uiThread().subscribe {
            when (it.status) {
                Resource.Companion.Status.LOADING -> {
                    recyclerView.removeAllCells()
                    recyclerView.setLoadingMore(true)
                }

                Resource.Companion.Status.SUCCESS -> {
                    recyclerView.setLoadingMore(false)
                    // A SUCCESS resource is expected to carry data; a null payload would throw
                    // here.
                    val res = it.data!!
                    // A "ZERO_RESULTS" status shows the empty-state view instead of adding cells.
                    if (res.status == "ZERO_RESULTS") {
                        recyclerView.removeAllCells()
                        recyclerView.showEmptyStateView()
                    } else {
                        recyclerView.addCells(res.predictions.map {
                            SearchLocationPredictionCell(it).apply {
                                // The click handler's `it` is the prediction passed to the cell,
                                // not the resource. The session token is read from the view model
                                // at click time.
                                setOnCellClickListener {
                                    sendDataBackToPreviousActivity(it.description,
                                            it.place_id,
                                            vm.sessionToken)
                                }
                            }
                        })
                    }
                }
                Resource.Companion.Status.ERROR -> {
                    this.showError(it.message ?: "unexpected")
                }
            }
        }

        // Enter produces both a key-down and a key-up event. Key-down returns false and passes
        // through. Only key-up starts the search, hides the keyboard and consumes the event, so
        // each press sends one keyword.
        findViewById<EditText>(R.id.video_location_search).setOnKeyListener {
            _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    vm.setkeyword(findViewById<EditText>(R.id.video_location_search).text.toString())
                    hideKeyboard()
                    return@setOnKeyListener true
                }


            }
            return@setOnKeyListener false
        }

        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager

        videoGpsBtn.setOnClickListener {
            requestLocationPermission()
        }
        // Location is requested once at creation and again whenever the GPS button is tapped.
        requestLocationPermission()
        // Debounce sends a keyword only after two seconds with no further edits. For example,
        // typing "Ber" then pausing sends "Ber" once, not "B", "Be", "Ber".
        RxTextView.afterTextChangeEvents(findViewById(R.id.video_location_search))
                .debounce(2, TimeUnit.SECONDS)
                .uiThread()
                .subscribe{
                    vm.setkeyword(it.view().text.toString())
                }

        findViewById<ImageView>(R.id.back).setOnClickListener { onBackPressed() }


        // The city picker opens right away on creation and reopens whenever the city label is
        // tapped. Both paths register this activity as the picker's callback.
        showCitySelectFragment()

        videoCitySearch.setOnClickListener { showCitySelectFragment() }

    }

    private fun showCitySelectFragment() {
        val pickerDialogFragment = VideoCitySelectFragment()

        pickerDialogFragment.setPickerDialogFragmentInterface(this)

        pickerDialogFragment.show(supportFragmentManager)


    }

    /**
     * The caller reads the result extras under the keys "description", "googlePlaceId" and
     * "sessionToken".
     */
    fun sendDataBackToPreviousActivity(name: String, id: String, sessionToken: String) {
        val resultIntent = Intent()
        resultIntent.apply {
            this.putExtra("description", name)
            this.putExtra("googlePlaceId", id)
            this.putExtra("sessionToken", sessionToken)
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish()
    }

    private fun finishWithResult(location: DataLocation) {
        val result = intent
        result.putExtra(Constants.LOCATION_TAG, location as Serializable)
        setResult(Activity.RESULT_OK, result)
        finish()
    }


    override fun onPause() {
        super.onPause()
    }

    override fun onResume() {
        super.onResume()


    }

    override fun onDestroy() {
        // Without a fix the requests are still on; they end with the screen.
        locationManager.removeUpdates(this)
        super.onDestroy()
    }

    /**
     * EasyPermissions calls this method again once request code 0 is granted. That code matches
     * the one passed to requestPermissions below, so a granted dialog goes on to start updates
     * without another tap.
     */
    @AfterPermissionGranted(0)
    private fun requestLocationPermission() {
        if (EasyPermissions.hasPermissions(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Zero minimum time and distance ask for fixes as soon as each provider has one.
            // Updates stop at the first fix in onLocationChanged.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0F, this)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0F, this)

        } else {
            EasyPermissions.requestPermissions(
                    this,
                    "",
                    0,
                    Manifest.permission.ACCESS_FINE_LOCATION)
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
    }

    override fun onProviderEnabled(provider: String?) {
    }

    override fun onProviderDisabled(provider: String?) {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarding the result to EasyPermissions is what triggers the @AfterPermissionGranted
        // method after the user grants access.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }


    /**
     * Used by the location lookup. It updates the visible label and the search filter together,
     * like a picker confirmation, but always sends the name itself.
     */
    fun setSearchCityName(cityName: String) {
        videoCitySearch.text = cityName
        vm.setcity(cityName)
    }

}
