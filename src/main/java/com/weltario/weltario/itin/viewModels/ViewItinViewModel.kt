/*
 * Loads one saved itinerary and turns it into per-day lists of stops for a read-only itinerary
 * screen. initWithItinId fetches the itinerary, and on success initWithUserItin rebuilds
 * itinDayList and itinMetaPack. afterInit then pushes the first day, the day count and a map
 * movement into BehaviorSubjects, which replay their latest value to new subscribers. Day changes
 * and location taps go through setCurrentDay and clickLocationPosition, which emit to the same
 * subjects, and a selected location also drives a request for its posts. All day and location
 * indexes point into itinDayList, so a load must finish before any of them are used.
 */
package com.weltario.weltario.itin.viewModels

import androidx.lifecycle.ViewModel
import com.weltario.weltario.itin.data.ItinDurationData
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.data.ItinPercentagePack
import com.weltario.weltario.itin.repository.ItinRepository
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.data.MultipleLanguage
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.repositories.mapUnWrap
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import io.reactivex.rxkotlin.switchLatest
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar

class ViewItinViewModel : ViewModel(),ItinDayInfoProvider {
    /**
     * Always -1; nothing on this screen drags a day.
     */
    override val draggingDay: Int get() = -1

    /**
     * Outer index is the day, inner index is the stop's position within that day.
     */
    private val itinDayList:MutableList<List<ItinViewData>> = mutableListOf()
    private val currentDaySource:BehaviorSubject<Int> = BehaviorSubject.create()

    private val dayCountSource:BehaviorSubject<Int> = BehaviorSubject.create()

    private val itinMapSource:BehaviorSubject<MapMovementClass> = BehaviorSubject.create()
    private val selectLocationSource:BehaviorSubject<ItinViewData> = BehaviorSubject.create()


    /**
     * The repository result is moved to the UI thread first, so the state rebuild and subject
     * emissions on success run there.
     */
    fun initWithItinId(itinId:Int): Observable<Resource<DataUserItin>>{
        return ItinRepository.getItinerary(itinId)
            .uiThread()
            .doOnResourceSuccess {
                initWithUserItin(it)
            }
    }

    private fun initWithUserItin(userItin: DataUserItin){
        // Cleared so a second load replaces the days instead of appending to them.
        itinDayList.clear()

        // Replaced on each load; expenditure falls back to 0f when absent.
        itinMetaPack = ItinMetaPack (
            userItin.adult,
            userItin.child,
            userItin.arrival_date,
            userItin.departure_Date,
            userItin.description,
            userItin.name,
            userItin.senior,
            userItin.expenditure?: 0f,
            userItin.post,
            userItin.user,
            ItinPercentagePack.build(
                userItin.shoppingPercent,
                userItin.resturantPercent,userItin.nightLifePercent,
                userItin.transportPercent,
                userItin.attractionPercent
            ),
            userItin.cover_image,
            userItin.city_id,
            userItin.city,
            userItin.images,
            userItin.video
        )

        userItin.days.forEach{

            val dayList = mutableListOf<ItinViewData>()
            itinDayList.add(dayList)
            // Starts at 1 so numbered stops count from 1: in a day of [A, B], A gets 1 + 0 = 1 and
            // B gets 1 + 1 = 2.
            var addingIndex = 1
            it.locations.forEachIndexed { index, dataLocationItin ->

                // airports and hotels get no display number
                val unnumbered = Checker.isAirport(dataLocationItin.location) || Checker.isHotel(dataLocationItin.location)
                val displayPosition = if(unnumbered){
                    null
                }else{
                    // With an airport first, [airport, A, B]: the airport gets null, addingIndex
                    // drops to 0, then A gets 0 + 1 = 1 and B gets 0 + 2 = 2.
                    addingIndex + index
                }

                val viewData = ItinViewData(
                    dataLocationItin.location,
                    dataLocationItin.travel_mode,
                    dataLocationItin.arrival_time?.calendar!!,
                    dataLocationItin.customeDuration,
                    dataLocationItin.transportation_duration,
                    dataLocationItin.custom_description,
                    dataLocationItin.description,
                    dataLocationItin.post,
                    displayPosition,
                    index,
                        dataLocationItin.images?.toList(),
                        dataLocationItin.video,
                        dataLocationItin.is_start_time_clash

                )

                // This runs after viewData is built, so only the stops after the airport or hotel
                // use the new offset.
                if(unnumbered){
                    addingIndex = 0
                }

                dayList.add(viewData)
            }

        }

        afterInit()
    }

    private fun afterInit(){
        // Day 0 is selected first; itinDayList[0] below assumes the itinerary has at least one
        // day.
        currentDaySource.onNext(0)
        dayCountSource.onNext(itinDayList.size)
        itinMapSource.onNext(MapMovementClass(MapMovementClass.MAP_ACTION.DAY,itinDayList[0]))
    }

    fun getDayListObservable():Observable<List<ItinViewData>>{
        // Looks the list up when the index is emitted, so a subscriber gets the current day's list
        // at once and again after each setCurrentDay.
        return currentDaySource.map {
            itinDayList[it]
        }
    }

    fun getDayCountObservable():Observable<Int> = dayCountSource

    fun getMapMovementObservable():Observable<MapMovementClass> = itinMapSource

    /**
     * -1 until the first load has emitted a day.
     */
    override val activeDay:Int get() = currentDaySource.value?:-1

    fun setCurrentDay(day:Int){
        // The day is emitted before the map movement, so list observers update before the map
        // moves to the whole day.
        currentDaySource.onNext(day)
        itinMapSource.onNext(MapMovementClass(MapMovementClass.MAP_ACTION.DAY,itinDayList[day]))
    }

    fun cloneItin():Observable<Resource<DataUserItin>>{
        // Sends the loaded meta pack and day lists; itinMetaPack is lateinit, so calling this
        // before a load succeeds throws UninitializedPropertyAccessException.
        return ItinRepository.cloneItinerary(itinMetaPack,itinDayList)

    }


    /**
     * DAY carries every stop of a day; LOCATION carries a one-element list with the tapped stop.
     */
    class MapMovementClass(val ACTION: MAP_ACTION, val locationList:List<ItinViewData>){
        enum class MAP_ACTION{
            DAY, LOCATION
        }
    }


    /**
     * position indexes the current day's list; the map is moved before the selection is published.
     */
    fun clickLocationPosition(position:Int){
        itinMapSource.onNext(
            MapMovementClass(
            MapMovementClass.MAP_ACTION.LOCATION,
            listOf(itinDayList[currentDay][position])
        )
        )
        selectLocationSource.onNext(itinDayList[currentDay][position])

    }

    /**
     * Reads the latest emitted day; throws if no day has been emitted yet.
     */
    private val currentDay:Int get() = currentDaySource.value!!

    val selectLocationObservable: Observable<ItinViewData> get() {
        return selectLocationSource
    }

    val selectLocationPostObservalbe: Observable<Resource<List<Observable<DataPost>>>> get() {
        // Each selected location starts a post-list request with arguments 0, 5 and null for its
        // location_id; switchLatest drops the earlier request's results once a newer location is
        // selected.
        return selectLocationSource
            .map { MainRepository.listPostWithObservable(0, 5, null, it.location.location_id).mapUnWrap() }
            .switchLatest()
    }

    val itinSync: List<List<ItinViewData>> get() {
        // Returns the internal list itself, so it reflects later clears and reloads.
        return itinDayList
    }

    val latestLocation: ItinViewData? get() {
        // null until a location has been tapped.
        return  selectLocationSource.value
    }

    fun getLocationForCurrentDay(position:Int):ItinViewData?{
        // Unlike clickLocationPosition, an out-of-range position gives null instead of throwing.
        return itinDayList[currentDay].getOrNull(position)
    }


    /**
     * Itinerary-wide fields kept beside the day lists and passed with them to cloneItinerary.
     */
    class ItinMetaPack(
        var adult: Int,
        var child: Int,
        var arrivalDate: Calendar?,
        var departureDate: Calendar?,
        var description: String?,
        var name: String?,
        var senior: Int,
        var cost:Float,
        var post: DataPost? = null,
        var user: DataUser?,
        var percentagePack: ItinPercentagePack?,
        val coverImage:DataFile?,
        var city_id:String?,
        val city:DataCity?,
        var images:List<DataFile>?,
        var video:DataVideo?
    )

    /**
     * One stop of a day; displayPosition is null for airports and hotels, while position is the
     * stop's index within its day.
     */
    class ItinViewData(val location: DataLocation,
                       val transitMethod: ItinMainChaingData.TRANSIT_METHOD,
                       val startTime:Calendar,
                       val durationData: ItinDurationData,
                       val transportDuration:ItinDurationData,
                       val custom_description:String?,
                       val description:MultipleLanguage,
                       val post: DataPost?,
                       val displayPosition:Int?,
                       val position:Int,
                       val images:List<DataFile>?,
                       val video: DataVideo?,
                       val is_start_time_clash:Boolean
    )



    /**
     * Set in initWithUserItin on each successful load.
     */
    lateinit var itinMetaPack:ItinMetaPack



}
