/*
 * Lets the user pick a city by keyword and returns it to the caller as the activity result. Each
 * submitted search is pushed into keywordSource. keywordSource is mapped to a
 * MainRepository.listItinCities query and flattened with switchLatest, so only the newest query's
 * results reach the list. onCreate subscribes to that stream on the UI thread until destroy. The
 * Resource states it emits clear the list, show an error toast, or fill the list with city cells.
 * Nothing is queried until the first search, because keywordSource starts without a value.
 */
package com.weltario.weltario.itin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.jaychang.srv.SimpleCell
import com.jaychang.srv.SimpleRecyclerView
import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.itin.cells.ItinCityListingCell
import com.weltario.weltario.main.activities.LanguageSupportActivity
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.utility.showErrorToast
import com.weltario.weltario.utility.showKeyboard
import com.weltario.weltario.utility.subscribeOnSituation
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.HeaderView
import com.uber.autodispose.AutoDispose
import io.reactivex.Observable
import io.reactivex.rxkotlin.switchLatest
import io.reactivex.subjects.BehaviorSubject

class ItinCitySearchActivity : LanguageSupportActivity(), HeaderView.OnSearchListener {
    override fun onSearch(text: String) {
        keywordSource.onNext(text)
    }

    private lateinit var recyclerView: SimpleRecyclerView
    private lateinit var headerView: HeaderView
    override fun onSearchTextChange(text: String) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_itin_city_search)
        headerView = findViewById(R.id.activity_itin_city_search_header)
        headerView.setSearchHint(R.string.search)
        recyclerView = findViewById(R.id.activity_itin_city_search_recyclerview)
        headerView.onSearchListener = this
        headerView.getSearchEditText().requestFocus()
        // Focus is requested first so the soft keyboard opens on the search field right away.
        showKeyboard()
        // Each loading emission clears the previous results before the new ones arrive.
        cityObservable.uiThread().`as`(AutoDispose.autoDisposable(onDestroyScopeProvide)).subscribeOnSituation(
            onLoading = {
                recyclerView.removeAllCells()
                recyclerView.isLoadingMore = true
            },
            onError = {
                showErrorToast(it.errorMessage)
            },
            onSuccess = {
                recyclerView.addCells(it.data!!.results.map {

                    var cell = ItinCityListingCell(it)
                    cell.setOnCellClickListener(object : SimpleCell.OnCellClickListener<DataCity> {
                        override fun onCellClicked(it: DataCity) {
                            val i =Intent()
                            // Both the id and the full city object are returned, so callers can
                            // read whichever they need.
                            i.putExtra(Constants.CITY_ID_TAG,it.city_id)
                            i.putExtra(Constants.CITY_TAG,it)

                            setResult(Activity.RESULT_OK,i)
                            finish()
                        }

                    })

                    cell
                })
            }
        )
    }

    /**
     * A BehaviorSubject replays the latest keyword to any new subscriber. Created empty, it emits
     * nothing until onSearch is called.
     */
    private val keywordSource = BehaviorSubject.create<String>()
    /**
     * switchLatest drops the previous query when a new keyword arrives. For example, submitting
     * "ber" and then "berlin" discards any still-pending "ber" results, so they can never
     * overwrite the "berlin" list.
     */
    private val cityObservable: Observable<Resource<ReturnQuery<DataCity>>> = keywordSource
        .map { MainRepository.listItinCities(it) }
        .switchLatest()


}
