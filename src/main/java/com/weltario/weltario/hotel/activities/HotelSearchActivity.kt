/*
 * Lets the user pick a hotel-search target and hands it back to the calling screen as an activity
 * result. Four sources can end the screen: shortcut boxes built from the two newest history
 * entries, a grid of featured cities, keyword results shown after typing pauses, and a city looked
 * up from the device's last known location. Each selection path ends in finishWithResult, which
 * pairs a type string with a Serializable object in the result Intent. Every Rx subscription is
 * bound to onDestroyScopeProvide through autoDispose, so no callback reaches the views after the
 * screen is destroyed.
 */
package com.weltario.weltario.hotel.activities

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.GridView
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.jakewharton.rxbinding2.widget.RxTextView
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.R
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.hotel.cells.HotelSearchCell
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.hotel.dataclasses.HotelKeyWordReturn
import com.weltario.weltario.hotel.dataclasses.Poi
import com.weltario.weltario.hotel.viewModels.HotelHistroyViewModel
import com.weltario.weltario.hotel.viewModels.HotelQueryViewModel
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CurrentCityViewModel
import com.weltario.weltario.viewModels.FeatureCityViewModel
import com.uber.autodispose.autoDispose
import io.reactivex.functions.Consumer
import java.io.Serializable
import java.util.concurrent.TimeUnit

class HotelSearchActivity : LanguageSupportActivity() {
    lateinit var editText: EditText

    /**
     * Keys and type values for the result Intent; the type value tells the caller how to read the
     * object: hotel carries a Hotel, poi a Poi, city a DataCity, and params a history entry's
     * listingParams.
     */
    companion object {
        val RETURN_TYPE_TAG = "returntype"
        val RETURN_OBJ_TAG = "object"

        val RETURN_TYPE_HOTEL = "hotel"
        val RETURN_TYPE_POI = "poi"
        val RETURN_TYPE_CITY = "city"
        val RETURN_TYPE_PARAMS = "params"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_search)


        // Both views are looked up before any subscription below, because the text-change stream
        // reads editText and toggles simpleRecyclerView's visibility.
        simpleRecyclerView = findViewById(R.id.activity_hotel_search_recyclerview)

        editText = findViewById(R.id.activity_hotel_search_edit_text)

        // Kept in a field because getLoaction uses it later, possibly after the permission
        // callback instead of during onCreate.
        currentCityViewModel = ViewModelProviders.of(this).get(CurrentCityViewModel::class.java)
        ViewModelProviders.of(this).get(HotelHistroyViewModel::class.java).apply {
            // Shows up to two of the most recent searches as shortcuts
            getHotelHistories().uiThread().autoDispose(this@HotelSearchActivity.onDestroyScopeProvide).subscribe(Consumer {
                // With size 0 both boxes are hidden; with 1 only constraintLayout17 is shown; with
                // 2 or more both are shown and filled from the first two entries, and later
                // entries are ignored.
                when (it.size) {
                    0 -> {
                        findViewById<ConstraintLayout>(R.id.constraintLayout17).visibility = View.INVISIBLE
                        findViewById<ConstraintLayout>(R.id.constraintLayout16).visibility = View.INVISIBLE
                    }

                    1 -> {

                        findViewById<ConstraintLayout>(R.id.constraintLayout17).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.constraintLayout16).visibility = View.INVISIBLE

                        val first = it.first()
                        val detailParams = first.detailParams
                        val listingParams = first.listingParams

                        // When listingParams is null the box stays visible but keeps the layout's
                        // own text and gets no click listener.
                        if (listingParams != null) {
                            findViewById<TextView>(R.id.textView45).text = listingParams.hintsText
                            val text = listingParams.meta.startDate + " " + listingParams.meta.endDate
                            findViewById<TextView>(R.id.textView47).text = text
                            findViewById<ConstraintLayout>(R.id.constraintLayout17).setOnClickListener {
                                finishWithResult(RETURN_TYPE_PARAMS, listingParams)
                            }
                        }
                    }

                    else -> {
                        findViewById<ConstraintLayout>(R.id.constraintLayout17).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.constraintLayout16).visibility = View.VISIBLE

                        val first = it.first()
                        val detailParams = first.detailParams
                        val listingParams = first.listingParams
                        if (listingParams != null) {
                            findViewById<TextView>(R.id.textView45).text = listingParams.hintsText
                            val text = listingParams.meta.startDate + " " + listingParams.meta.endDate
                            findViewById<TextView>(R.id.textView47).text = text
                            findViewById<ConstraintLayout>(R.id.constraintLayout17).setOnClickListener {
                                finishWithResult(RETURN_TYPE_PARAMS, listingParams)
                            }
                        }

                        // Index 1 exists here because this branch only runs when the list holds
                        // two or more entries.
                        val second = it[1]
                        val secondDetailParams = second.detailParams
                        val secondListingParams = second.listingParams
                        if (secondListingParams != null) {
                            findViewById<TextView>(R.id.textView44).text = secondListingParams.hintsText
                            findViewById<TextView>(R.id.textView46).text = secondListingParams.meta.startDate + " " + secondListingParams.meta.endDate
                            findViewById<ConstraintLayout>(R.id.constraintLayout16).setOnClickListener {
                                finishWithResult(RETURN_TYPE_PARAMS, secondListingParams)
                            }
                        }
                    }
                }
            })
        }

        ViewModelProviders.of(this).get(FeatureCityViewModel::class.java).apply {
            // Of the three handlers passed to subscribeOnSituation, only the last does work; it
            // fills the grid from data.results, and the !! throws if that emission carries no
            // data.
            featureCitylist.uiThread().autoDispose(onDestroyScopeProvide).subscribeOnSituation(
                {

                },
                {

                },
                {
                    findViewById<GridView>(R.id.hotel_search_view_gridview).apply {
                        adapter = FeaturedCityAdapter(it.data!!.results)
                    }

                    findViewById<GridView>(R.id.hotel_search_view_gridview).apply {
                        // The listener reads the same emission's list that the adapter shows, so
                        // position maps to the tapped city; a later emission replaces both adapter
                        // and listener together.
                        setOnItemClickListener { parent, view, position, id ->
                            finishWithResult(RETURN_TYPE_CITY, it.data!!.results[position])
                        }
                    }
                })
        }

        hotelQueryViewModel = ViewModelProviders.of(this).get(HotelQueryViewModel::class.java).apply {
            // Results are hidden while the field is empty; a query is sent once typing pauses
            RxTextView.afterTextChangeEvents(editText)
                .doOnNext {
                    if (it.view().text.isEmpty())
                        simpleRecyclerView.visibility = View.GONE
                    else simpleRecyclerView.visibility = View.VISIBLE
                }
                .debounce(2, TimeUnit.SECONDS)
                .uiThread()
                .autoDispose(onDestroyScopeProvide)
                .subscribe({
                    // Checked again after the pause because the field may have been emptied during
                    // it; an empty field sends no query.
                    if (it.view().text.isNotEmpty()) {
                        this.newKeyword(it.view().text.toString())
                    }
                })

            // Only a SUCCESS with non-null data redraws the list; any other status leaves the
            // previous cells on screen.
            getHotelQueryReturn().uiThread().autoDispose(onDestroyScopeProvide).subscribe {
                val data = it.data
                if (it.status == Resource.Companion.Status.SUCCESS && data != null) {
                    addResultToRecyclerview(data)
                }
            }
        }

        findViewById<ConstraintLayout>(R.id.constraintLayout10).setOnClickListener {
            getLoaction()
        }

        findViewById<ImageView>(R.id.imageView29).setOnClickListener {
            finish()
        }
    }

    /**
     * Needs coarse location permission; if fine permission is also granted the GPS provider is
     * read, otherwise the network provider. Without coarse permission it asks for it with request
     * code 0, and onRequestPermissionsResult calls this method again when it is granted. Only the
     * last known fix is read; no new fix is requested.
     */
    private fun getLoaction() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED) {
            val locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
            val provider = if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) LocationManager.GPS_PROVIDER else LocationManager.NETWORK_PROVIDER
            val location = locationManager.getLastKnownLocation(provider)

            // With no last known fix, the tap does nothing.
            if (location != null) {
                // Emissions with null data are ignored; the first one that carries data closes the
                // screen with that city.
                currentCityViewModel.getCurrentCityObs(location.latitude, location.longitude).uiThread().autoDispose(onDestroyScopeProvide).subscribe {
                    if (it.data != null) {
                        finishWithResult(RETURN_TYPE_CITY, it.data)
                    }
                }
            }
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION), 0)
        }
    }

    private fun clearRecyclerView() {
        simpleRecyclerView.removeAllCells()
    }

    /**
     * Rebuilds the list on each result: old cells are cleared, then cities, hotels and POIs are
     * appended in that order, so cities always come first. A null category adds no cells.
     */
    private fun addResultToRecyclerview(result: HotelKeyWordReturn) {
        clearRecyclerView()
        if (result.cities != null)
            result.cities.map {
                HotelSearchCell(it).also {
                    it.setOnCellClickListener {
                        // The listener's argument is cast to the type of the category that built
                        // this cell, and that type decides the result type string.
                        finishWithResult(RETURN_TYPE_CITY, it as DataCity)
                    }
                }
            }.let { simpleRecyclerView.addCells(it) }
        if (result.hotels != null)
            result.hotels.map {
                HotelSearchCell(it).also {
                    it.setOnCellClickListener {
                        finishWithResult(RETURN_TYPE_HOTEL, it as Hotel)
                    }
                }
            }.let { simpleRecyclerView.addCells(it) }

        if (result.poi != null)
            result.poi.map {
                HotelSearchCell(it).also {
                    it.setOnCellClickListener {
                        finishWithResult(RETURN_TYPE_POI, it as Poi)
                    }
                }
            }.let { simpleRecyclerView.addCells(it) }

    }

    /**
     * Assigned in onCreate before any use; touching it earlier throws because it is lateinit.
     */
    lateinit var simpleRecyclerView: SimpleRecyclerView

    lateinit var currentCityViewModel: CurrentCityViewModel
    lateinit var hotelQueryViewModel: HotelQueryViewModel

    /**
     * The object travels inside the Intent's extras, which is why it has to be Serializable.
     * RESULT_OK is set before finish so the caller receives this Intent.
     */
    fun finishWithResult(type: String, obj: Serializable) {
        val intent = Intent()
        intent.putExtra(RETURN_TYPE_TAG, type)
        intent.putExtra(RETURN_OBJ_TAG, obj)
        setResult(RESULT_OK, intent)
        finish()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Code 0 matches the request made in getLoaction. A denial, or an empty grantResults
        // array, does nothing, and the user has to tap the location box again.
        if (requestCode == 0) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                getLoaction()
            }
        }
    }

    /**
     * Shows each city's name, run through WeltarioPreferenceManager.parseLanguage, in a
     * hotel_city_box view.
     */
    private class FeaturedCityAdapter(val list: List<DataCity>) : BaseAdapter() {
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            if (convertView == null) {
                // A recycled convertView is reused as is; otherwise a new box is inflated with the
                // parent for layout params but left unattached, which is what an adapter must
                // return.
                view = LayoutInflater.from(parent!!.context).inflate(R.layout.hotel_city_box, parent, false)
            } else {
                view = convertView
            }

            view.findViewById<TextView>(R.id.hotel_city_box_textview).text = WeltarioPreferenceManager.parseLanguage(list[position].name)
            return view
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        override fun getCount(): Int {
            return list.size
        }

        /**
         * There are no stable IDs, so the position itself serves as the ID.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }
    }

}
