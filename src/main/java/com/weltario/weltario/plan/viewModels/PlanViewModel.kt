/*
 * Holds one plan, loaded by id, and relays map and location events to the view through
 * BehaviorSubjects, which replay their latest value to each new subscriber. The plan is stored
 * only after the load succeeds, so clickLocationPosition and planSync fail on the lateinit field
 * if they run before that. Picking a location sends a map movement and a selection. The selection
 * stream then turns each location into a fetch of up to five posts for it.
 */
package com.weltario.weltario.plan.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.main.data.DataPlan
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.PlanDayLocation
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.repositories.mapUnWrap
import com.weltario.weltario.utility.uiThread

import io.reactivex.Observable
import io.reactivex.rxkotlin.switchLatest
import io.reactivex.subjects.BehaviorSubject

class PlanViewModel : ViewModel(){


    lateinit private var plan : DataPlan

    /**
     * The plan is stored as a side effect when a SUCCESS arrives, so nothing is stored unless the
     * caller subscribes.
     */
    fun initWithPlanId(planId: Int): Observable<Resource<DataPlan>> {
        return MainRepository.getPlan(planId).uiThread().doOnResourceSuccess {
            initWithPlan(it)
        }
    }

    private fun initWithPlan(dataPlan: DataPlan){
        this.plan = dataPlan
    }

    /**
     * planDayLocation stays null for DAY, which zoomToPlan sends to show the whole plan, and is
     * set for LOCATION.
     */
    class MapMovementClass(val ACTION : MAP_ACTION,val planDayLocation: PlanDayLocation? = null){
        enum class MAP_ACTION{
            DAY,
            LOCATION
        }
    }


    private val currentDaySource = BehaviorSubject.create<Int>()
    private val mapMovementSource = BehaviorSubject.create<MapMovementClass>()

    fun zoomToPlan(){
        mapMovementSource.onNext(MapMovementClass(MapMovementClass.MAP_ACTION.DAY))
    }


    fun getMapMovementObservable(): Observable<MapMovementClass> {
        return mapMovementSource
    }

    fun clickLocationPosition(position: Int) {
        // This throws if the plan has no locations or if the position is out of range.
        mapMovementSource.onNext(MapMovementClass(MapMovementClass.MAP_ACTION.LOCATION,plan.locations!!.get(position)))
        selectLocationSource.onNext(plan.locations!!.get(position))

    }


    private val selectLocationSource = BehaviorSubject.create<PlanDayLocation>()

    /**
     * switchLatest drops the post fetch for the previous location once a new location is selected.
     */
    fun getSelectLocationPostObservalbe(): Observable<Resource<List<Observable<DataPost>>>> {
        return selectLocationSource.map {
            MainRepository.listPostWithObservable(0, 5, null, it.location.location_id,null,null,null).mapUnWrap()
        }.switchLatest()
    }

    val planSync: DataPlan get() {
        return plan
    }

    /**
     * This is null until a location has been clicked.
     */
    val latestLocation: PlanDayLocation? get() {
        return selectLocationSource.value
    }




    fun likeUnlikePlan(planId : Int, like: Boolean): Observable<Resource<Any>> {
        return MainRepository.likeUnlikePlan(planId,like)
    }
    fun followUser(userId: Int): Observable<Resource<Any>> {
        return MainRepository.followUser(userId)
    }

}
