/*
 * Backs a search screen that filters one PostDataPool by location, city, category and keyword. Two
 * BehaviorSubjects hold the chosen city and location ids, and switchMap turns them into detail
 * streams for the UI. init seeds the filters and ids, and the select and search methods change the
 * pool's filters. A change of the signed-in user reloads the pool until the view model is cleared.
 */
package com.weltario.weltario.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataCityLevel
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataLocationCategory
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.InternalCityLevel
import com.weltario.weltario.repositories.CityLevelRepository
import com.weltario.weltario.repositories.CityRepository
import com.weltario.weltario.repositories.EventWithPayload
import com.weltario.weltario.repositories.LocationCateRepository
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.PostDataPool
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

class SearchActivityViewModel : ViewModel() {

    private val catRepository = LocationCateRepository
    val postRepository = PostDataPool()
    private val cityRepository by lazy { CityRepository() }
    /**
     * BehaviorSubjects replay the latest id, so a subscriber that arrives after init still gets
     * the current city or location.
     */
    private val cityIDObs = BehaviorSubject.create<String>()
    private val locationOs = BehaviorSubject.create<String>()

    /**
     * Reloads the post list on the UI thread each time the user changes; the subscription lives
     * until onCleared.
     */
    private val userObs : Disposable = SelfUserRepository.userChangeObs().uiThread().subscribe {
        postRepository.reload()
    }

    /**
     * take(1) completes the observable after the first category list, which Single.fromObservable
     * needs in order to emit a single value.
     */
    fun getCatObs(): Single<List<DataLocationCategory>> {
        return Single.fromObservable(catRepository.getLocationtype()
                .take(1)
                .subscribeOn(Schedulers.io()))

    }
    
    
    /**
     * A null cityID still feeds ALL_CITY's id to the city stream. A null locationID sends nothing,
     * so getLocationOBs stays silent.
     */
    fun init(locationID: String?, cityID: String?){
        postRepository.setLocationID(locationID);
        postRepository.cityID = cityID;
        if(cityID != null){
            cityIDObs.onNext(cityID);
        }else{
            cityIDObs.onNext(CityRepository.ALL_CITY.city_id);
        }
        if(locationID != null){
            locationOs.onNext(locationID);
        }
    }

    fun getCityObs(): Observable<DataCity> {
        // switchMap drops the previous city lookup when a new id arrives, so only the latest city
        // is emitted.
        return cityIDObs.switchMap { cityRepository.getCity(it) }
    }

    fun getLocationOBs(): Observable<DataLocation> {
        return locationOs.switchMap(MainRepository::getLocation);
    }

    fun totallistingObs(): Observable<EventWithPayload<Observable<DataPost>>> {
        return postRepository.dataObservalbe
    }

    /**
     * True only while the pool reports more pages and no load is running, which avoids overlapping
     * page requests.
     */
    fun shouldLoadMore() =  postRepository.hasMore && postRepository.notLoading

    fun getMore() {
        postRepository.getMore()
    }

    /**
     * Picking a category clears any location filter first, so the category applies to the whole
     * city.
     */
    fun selectCat(catID: Int?) {
        postRepository.setLocationID(null);
        postRepository.catID = catID;
    }

    /**
     * A null cityID clears the pool's city filter but leaves the last city on cityIDObs, so
     * getCityObs keeps showing it.
     */
    fun selectCity(cityID: String?) {
        postRepository.setLocationID(null);
        postRepository.cityID = cityID;
        if(cityID != null) {
            cityIDObs.onNext(cityID);
        }
    }

    fun searchKeyword(keyword: String?) {
        postRepository.setLocationID(null);
        postRepository.setkeyWord(keyword);
    }

    fun getActiveCityID() = postRepository.activitecityID

    fun refresh() {
        postRepository.reload();
    }

    /**
     * Builds a new CityLevelRepository on each call and keeps only the first main-level list,
     * loaded on the io scheduler.
     */
    fun getCityLevelList() : Observable<List<DataCityLevel>>{
        return CityLevelRepository().getCityLevel(InternalCityLevel.LIST_TYPE.MAIN)
                .take(1)
                .subscribeOn(Schedulers.io())
                .toObservable();
    }

    override fun onCleared() {
        super.onCleared()
        userObs.dispose()
    }
}
