/*
 * Shows a search screen where each submitted keyword asks the repository for matching cities and
 * lists them; tapping a result opens the weather detail screen for that city. Keywords go from the
 * header's search callback into a subject, through the repository lookup, and on to a subscription
 * made in onCreate that lasts until the activity is destroyed.
 */
package com.weltario.weltario.weather.activities

import android.content.Intent
import android.os.Bundle

import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.city.cells.WeatherSearchCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showKeyboard
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderSearchView
import com.uber.autodispose.AutoDispose

import io.reactivex.rxkotlin.switchLatest
import io.reactivex.subjects.BehaviorSubject

class WeatherSearchActivity : LanguageSupportActivity(), HeaderSearchView.OnSearchListener {

    private lateinit var headerView: HeaderSearchView

    private lateinit var recyclerView: SimpleRecyclerView

    /**
     * Holds submitted keywords; as a BehaviorSubject it hands its latest keyword to a subscriber
     * that attaches later.
     */
    private val keywordSource = BehaviorSubject.create<String>()
    // Only the results for the most recent keyword are delivered
    private val cityObservable = keywordSource
            .map { keyword -> MainRepository.listItinCities(keyword) }
            .switchLatest()

    override fun onSearch(text: String) {
        // Each submitted search pushes its text into the keyword stream, which starts a new
        // lookup.
        keywordSource.onNext(text)
    }

    /**
     * Left empty, so typing without submitting starts no lookup.
     */
    override fun onSearchTextChange(text: String) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_weather_search)

        headerView = findViewById(R.id.activity_weather_search_header)
        headerView.loadUserProfile(this)
        recyclerView = findViewById(R.id.weather_search_recycler_view)

        headerView.setOnSearchListener(this)
        headerView.searchEditTextRequestFocus()
        showKeyboard()

        // Results are handled on the UI thread and disposed with the activity; each loading state
        // clears the old cells first, so the list holds one keyword's results at a time.
        cityObservable.uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribeOnSituation(
                        onLoading = {
                            recyclerView.removeAllCells()
                            recyclerView.isLoadingMore = true
                        },
                        onError = {
                            showErrorToast(it.errorMessage)
                        },
                        onSuccess = {
                            recyclerView.addCells(it.data!!.results.map { city ->
                                WeatherSearchCell(city).apply {
                                    // Opens WeatherDetailActivity with the tapped city's city_id
                                    // under Constants.CITY_ID_TAG.
                                    setOnCellClickListener { response ->
                                        startActivity(Intent(this@WeatherSearchActivity, WeatherDetailActivity::class.java)
                                                .putExtra(Constants.CITY_ID_TAG, response.city_id))
                                    }
                                }
                            })
                        }
                )


    }
}
