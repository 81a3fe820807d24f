/*
 * Holds the state of the itinerary suggestion screen. Location loading, category, keyword and
 * reload are forwarded to an ItinSuggestionLocationDataPool, whose event stream is exposed as
 * location. Planned items are fetched once per init call. Subjects carry the selected tab, the
 * visible suggestion items and the selected category. init must run before plansObservable is
 * read, because plannedSource is lateinit and would throw otherwise.
 */
package com.weltario.weltario.itin.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.R
import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.itin.data.SuggestionLocationIndexPack
import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool
import com.weltario.weltario.itin.repository.ItinSuggestionLocationDataPool.ItinSuggestionLocationCate
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.repositories.EventWithPayload

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject

class ItinSuggestionViewModel : ViewModel() , ActiveCateProvider{

    companion object {

        // Extra categories with reserved ids at the bottom of the Int range
        val HOTEL_CATE = ItinSuggestionLocationCate(R.string.itin_suggestion_cate_hotel,Int.MIN_VALUE)
        /**
         * -Int.MAX_VALUE equals Int.MIN_VALUE + 1, so the two extra categories get distinct ids.
         */
        val AIRPORT_CATE = ItinSuggestionLocationCate(R.string.itin_suggestion_cate_night_airport,-Int.MAX_VALUE)
        enum class TAB {MAIN,PLAN,SEARCH}
    }
    private val repository = ItinSuggestionLocationDataPool()

    /**
     * Implements ActiveCateProvider by asking the data pool.
     */
    override fun isCateActive(cate: ItinSuggestionLocationCate): Boolean {
        return repository.isCateActive(cate)
    }

    private lateinit var plannedSource : Observable<List<DataPlan>>
    /**
     * A BehaviorSubject starting at MAIN, so each new subscriber immediately receives the current
     * tab.
     */
    private val tabSource : BehaviorSubject<TAB> = BehaviorSubject.createDefault(TAB.MAIN)

    fun init(cityId : String) {
        repository.cityId = cityId
        // Requests 20 plans from offset 0. Non-success responses are filtered out, so a failed
        // call emits no value. cache() shares one request among all subscribers and replays its
        // result to later ones. Calling init again replaces the source with a new request.
        plannedSource = NewWeltarioAPIConnect.connect.listPlan(cityId,0 ,20,true,true)
            .filter {it is ApiSuccessResponse}.map { (it as ApiSuccessResponse).body.results.toList() }.cache().observeOn(
            AndroidSchedulers.mainThread())

    }

    fun getMoreLocation(){
        repository.getMore()
    }

    val location: Observable<EventWithPayload<DataLocation>> get() {
        return repository.dataObservalbe
    }
    val locationList: List<ItinSuggestionLocationCate> get() {
        // Copies the shared list so the pool's cateList is left unchanged, then appends the
        // airport and hotel categories at the end.
        val cateList = ArrayList(ItinSuggestionLocationDataPool.cateList)
        cateList.add(AIRPORT_CATE)
        cateList.add(HOTEL_CATE)
        return cateList
    }

    val plansObservable: Observable<List<DataPlan>> get() {
        return plannedSource
    }
    fun setTab(tab : TAB){
        tabSource.onNext(tab)
    }
    val tabObservable: Observable<TAB> get() {
        return tabSource
    }

    /**
     * A PublishSubject, so subscribers only see lists posted after they subscribe.
     */
    private val visibleSuggestLocationSource : PublishSubject<List<SuggestionLocationIndexPack>> = PublishSubject.create()
    fun newVisibleSuggestLocation(list : List<SuggestionLocationIndexPack>){
        visibleSuggestLocationSource.onNext(list)
    }

    fun getVisibleSuggestionObservalbe(): Observable<List<SuggestionLocationIndexPack>> {
        // Compares lists by hashCode, so a list whose hash matches the previous one is not emitted
        // again.
        return visibleSuggestLocationSource.distinctUntilChanged { t1, t2 -> t1.hashCode() == t2.hashCode() }
    }

    fun setKeyWord(keyword : String?){
        repository.setKeyword(keyword)
    }
    /**
     * Starts at the first entry of the pool's cateList; first() throws if that list is empty.
     */
    private val repositoryCateSoure : BehaviorSubject<ItinSuggestionLocationCate> = BehaviorSubject.createDefault(ItinSuggestionLocationDataPool.cateList.first())
    fun setRepositoryCate(source : ItinSuggestionLocationCate){
        // Updates the observable selection and the data pool together, keeping what observers see
        // in step with what the pool loads.
        repositoryCateSoure.onNext(source)
        repository.setCate(source)
    }
    val repositoryCateSourceObservable: Observable<ItinSuggestionLocationCate> get() {
        return repositoryCateSoure
    }

    fun reload(){
        repository.reload()
    }
}
