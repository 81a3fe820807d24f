/*
 * Lets the user pick a hotel search target: one of up to two recent searches, a featured city from
 * a grid, a keyword result, or the city resolved from the device location. Every pick ends in
 * finishWithResult, which hands the chosen object to the hosting SearchActivity. Typed text enters
 * through newKeyword into a publish subject, which shows or hides the result list at once but
 * queries HotelQueryViewModel only after two quiet seconds. Successful query results then replace
 * the list cells. All subscriptions are bound to scopeProvider through AutoDispose and are only
 * created in onViewCreated, so that method must run before newKeyword is used.
 */
package com.weltario.weltario.shop

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.view.View
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProviders
import com.weltario.weltario.R
import com.weltario.weltario.hotel.cells.HotelSearchCell
import com.weltario.weltario.hotel.dataclasses.HotelKeyWordReturn
import com.weltario.weltario.hotel.viewModels.HotelHistroyViewModel
import com.weltario.weltario.hotel.viewModels.HotelQueryViewModel
import com.weltario.weltario.itin.activities.EditItinActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.fragments.ShopSearchBaseFragment
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.showBlockLoading
import com.weltario.weltario.repositories.subscribeSuccess
import com.weltario.weltario.utility.isGPSenable
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.viewModels.CurrentCityViewModel
import com.weltario.weltario.viewModels.FeatureCityViewModel
import com.uber.autodispose.AutoDispose
import io.reactivex.Maybe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

// The fragment that lets you query for hotels
class HotelSearchFragment : ShopSearchBaseFragment() {

    /**
     * A PublishSubject keeps no value, so text pushed before onViewCreated subscribes is dropped
     * rather than replayed.
     */
    private val searchTextPusblishSubject = PublishSubject.create<String>()
    private lateinit var hotelQueryViewModel: HotelQueryViewModel
    private lateinit var currentCityViewModel: CurrentCityViewModel
    /**
     * Both lateinit view models are assigned here, and the current-city button listener is only
     * set after currentCityViewModel exists.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        currentCityViewModel = ViewModelProviders.of(this).get(CurrentCityViewModel::class.java)
        // The history count picks a branch. Zero hides both slots, one fills only the first slot,
        // and two or more fill both slots from the first two entries, so with 3 histories the
        // third is ignored.
        ViewModelProviders.of(this).get(HotelHistroyViewModel::class.java).getHotelHistories().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { hotelHistories ->
            when (hotelHistories.size) {
                0 -> {
                    history1.visibility = View.INVISIBLE
                    history2.visibility = View.INVISIBLE
                }
                1 -> {
                    history1.visibility = View.VISIBLE
                    history2.visibility = View.INVISIBLE
                    // An entry with null listingParams still leaves its slot visible, but it gets
                    // no text and no click listener.
                    hotelHistories.first().let { hotelHistory ->
                        if (hotelHistory.listingParams != null) {
                            history1Title.text = hotelHistory.listingParams.hintsText
                            // In this branch the dates are joined with the localized R.string.to
                            // text, while the two-slot branch joins them with a space only.
                            history1Sub.text = "${hotelHistory.listingParams.meta.startDate} ${context!!.getString(R.string.to)} ${hotelHistory.listingParams.meta.endDate}"
                            history1.setOnClickListener { finishWithResult(hotelHistory.listingParams) }
                        }
                    }
                }
                else -> {
                    history1.visibility = View.VISIBLE
                    history2.visibility = View.VISIBLE
                    hotelHistories.first().let { hotelHistory ->
                        if (hotelHistory.listingParams != null) {
                            history1Title.text = hotelHistory.listingParams.hintsText
                            history1Sub.text = "${hotelHistory.listingParams.meta.startDate} ${hotelHistory.listingParams.meta.endDate}"
                            history1.setOnClickListener { finishWithResult(hotelHistory.listingParams) }
                        }
                    }
                    hotelHistories[1].let { hotelHistory ->
                        if (hotelHistory.listingParams != null) {
                            history2Title.text = hotelHistory.listingParams.hintsText
                            history2Sub.text = "${hotelHistory.listingParams.meta.startDate} ${hotelHistory.listingParams.meta.endDate}"
                            history2.setOnClickListener { finishWithResult(hotelHistory.listingParams) }
                        }
                    }
                }
            }
        }
        ViewModelProviders.of(this).get(FeatureCityViewModel::class.java).featureCitylist.observeOn(AndroidSchedulers.mainThread()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribeSuccess {
            // The click listener indexes into the same results list the adapter was built from, so
            // a grid position maps to the city shown there.
            gridView.adapter = object : AdapterClass<DataCity>(it.results) {
                override fun getStringFromObject(t: DataCity): String {
                    return t.name.parse()
                }
            }
            gridView.setOnItemClickListener { _, _, position, _ ->
                finishWithResult(it.results[position])
            }
        }
        hotelQueryViewModel = ViewModelProviders.of(this).get(HotelQueryViewModel::class.java)
        // Only a SUCCESS status with non-null data touches the list; other statuses leave the
        // current cells in place.
        hotelQueryViewModel.getHotelQueryReturn().uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { resource ->
            if (resource.status == Resource.Companion.Status.SUCCESS && resource.data != null) {
                addResultToRecyclerview(resource.data)
            }
        }
        currentCityButton.setOnClickListener {
            getLocation()
        }
        // doOnNext runs before debounce, so the list is hidden or shown on every keystroke.
        // debounce then passes on only the last text after 2 seconds without new input. For
        // example, typing "pa", "par", "pari" within 2 seconds sends only "pari". Empty text hides
        // the list and is never queried.
        searchTextPusblishSubject.doOnNext { text ->
            if (text.isEmpty()) {
                recyclerView.visibility = View.GONE
            } else {
                recyclerView.visibility = View.VISIBLE
            }
        }.debounce(2, TimeUnit.SECONDS).uiThread().`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe { text ->

            if (text.isNotEmpty()) {
                hotelQueryViewModel.newKeyword(text)
            }
        }
    }

    /**
     * Requires fine-location permission and enabled GPS before reading a location. Each missing
     * condition sends the user to a permission request or a GPS dialog instead.
     */
    private fun getLocation() {
        if (ContextCompat.checkSelfPermission(context!!,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            if (context!!.isGPSenable()) {
                // ask for location once and then feed it into the currentCityViewModel and then finish
                val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                // The network provider's last known location is read once on the io scheduler;
                // if there is none, nothing is emitted.
                Maybe.fromCallable<Location> {
                    locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER)
                }.subscribeOn(Schedulers.io()).flatMapObservable {
                    // The location is turned into a city lookup, and the loading block is shown
                    // while that runs. The result is observed on the UI thread.
                    currentCityViewModel.getCurrentCityObs(it.latitude, it.longitude)
                }.uiThread().showBlockLoading(requireContext()).`as`(AutoDispose.autoDisposable(scopeProvider)).subscribe {
                    // Only an emission carrying data closes the screen; other emissions are
                    // ignored.
                    if (it.data != null) {
                        finishWithResult(it.data)
                    }
                }
            } else {
                // With GPS off, no location is read; the dialog is shown on the activity's
                // fragment manager.
                EditItinActivity.ShowGPSDialog().show(activity!!.supportFragmentManager)
            }
        } else {
            // Request code 0 is matched in onRequestPermissionsResult, which calls getLocation
            // again and so re-checks the permission.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), 0)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        when (requestCode) {
            0 -> {
                // An empty grantResults array or a denial does nothing, so the user must tap the
                // button again.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    getLocation()
                }
            }
        }
    }

    private fun clearRecyclerView() {
        recyclerView.removeAllCells()
    }

    /**
     * The list is cleared first, so each result replaces the last one. The groups are appended in
     * the order cities, hotels, points of interest, and a null group is skipped.
     */
    private fun addResultToRecyclerview(result: HotelKeyWordReturn) {
        clearRecyclerView()
        result.cities?.let { cities ->
            recyclerView.addCells(cities.map { dataCity ->
                HotelSearchCell(dataCity).apply {
                    setOnCellClickListener {
                        finishWithResult(dataCity)
                    }
                }
            })
        }
        result.hotels?.let { hotels ->
            recyclerView.addCells(hotels.map { hotel ->
                HotelSearchCell(hotel).apply {
                    setOnCellClickListener {
                        finishWithResult(hotel)
                    }
                }
            })
        }
        result.poi?.let { pois ->
            recyclerView.addCells(pois.map { poi ->
                HotelSearchCell(poi).apply {
                    setOnCellClickListener {
                        finishWithResult(poi)
                    }
                }
            })
        }
    }

    /**
     * If the context is not a SearchActivity, the safe cast yields null and nothing happens.
     */
    fun finishWithResult(obj: Any?) {
        (context as? SearchActivity)?.finish(SearchActivity.SEARCH_TYPE.HOTEL, obj)
    }

    /**
     * The loading indicator is set on every call, although the query itself only fires after the
     * 2-second debounce and never for empty text.
     */
    fun newKeyword(text: String) {
        searchTextPusblishSubject.onNext(text)
        recyclerView.setLoadingMore(true)
    }

}
