/*
 * Holds one itinerary under edit as a mutable list of days, each a mutable list of ItinMainData
 * whose per-stop state sits in its own BehaviorSubject, and publishes every change through Rx
 * subjects the screens observe. An init method must run first: it builds the day lists, the meta
 * pack and the set of placed location ids, then afterInit selects day 0, posts the map and counts
 * and starts auto save. Current-day operations read the last value of dayChangeSource, so setDay
 * must have run before them. Location drags share four position fields and expect start, moves,
 * then end. Edits set the meta status to NOT_SAVED, and saveItin moves it through SAVING to SAVED
 * or back.
 */
package com.weltario.weltario.itin.viewModels

import java.text.SimpleDateFormat
import java.util.Calendar
import android.util.Log
import androidx.lifecycle.ViewModel
import com.weltario.weltario.app.WeltarioPreferenceManager
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.data.ItinMainDataPreview
import com.weltario.weltario.itin.data.ItinPercentagePack
import com.weltario.weltario.itin.data.NewItinDragData
import com.weltario.weltario.itin.data.PreviewDataInfo
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment
import com.weltario.weltario.itin.repository.ItinRepository
import com.weltario.weltario.itin.repository.ItinRoutingRepository
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.utility.uiThread
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.subjects.BehaviorSubject
import io.reactivex.subjects.PublishSubject
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

/**
 * Parses the receiver as dd-MM-yyyy into a new Calendar in the default time zone and locale; on a
 * parse failure the stack trace is printed and null is returned. SimpleDateFormat is lenient by
 * default, so an out-of-range day such as 32 rolls into the next month instead of failing.
 */
fun String.ddmmyyyyToCalendar(): Calendar? {
    val calendar = Calendar.getInstance()
    val format = SimpleDateFormat("dd-MM-yyyy")

    try {
        calendar.time = format.parse(this)
        return calendar
    } catch (e: Exception) {
        e.printStackTrace()
    }
    return null
}

/**
 * Serves AddedLocationProvider and ItinDayInfoProvider through draggingDay, activeDay and
 * isLocationInItin, which read the same fields that the editing methods update.
 */
class EditItinViewModel : ViewModel(), AddedLocationProvider, ItinDayInfoProvider{


    /**
     * Outer list is the days in order, inner list is one day's stops in visiting order. It is
     * lateinit, so reading it before an init method throws UninitializedPropertyAccessException.
     */
    private lateinit var itinDayList : MutableList<MutableList<ItinMainData>>

    //init var
    var cityId: String? = ""

    /**
     * True after initWithNewItin until the first successful create; saveItin uses it to choose
     * between create and update.
     */
    var isNew = false
        private set

    /**
     * -1 means the itinerary has no server id yet; deleteItin then skips the request, and a
     * successful create replaces it.
     */
    var itinId = -1
        private set

    /**
     * Its latest value is the current day index; currentDay reads it with !!, so setDay must have
     * emitted before any current-day method runs.
     */
    private var dayChangeSource: BehaviorSubject<Int> = BehaviorSubject.create()
    /**
     * Day and index of the stop being dragged, -1 when no location drag is active. notifyMove
     * rewrites them to follow the item, and endDraggingFromMain resets them.
     */
    private var draggingLocationDay = -1
    private var draggngLocationPos   = -1
    /**
     * Index of the whole day being dragged, -1 when none; startDraggingDay ignores a new start
     * while this is set.
     */
    private var draggingDayPos = -1

    /**
     * Holds either the repeating auto-save chain or the delay timer from delayAutoSave; afterInit,
     * delayAutoSave and onCleared dispose it.
     */
    private var autoSaveDisposable : Disposable? = null

    /**
     * Only stored and returned; nothing in this class uses it when saving.
     */
    private var saveTime: Date? = null

    /**
     * Where the current location drag began, left unchanged by notifyMove so endDraggingFromMain
     * can compare start and end. Both stay -1 for a drag started by createSuggestionDragData,
     * which endDraggingFromMain treats as an added location.
     */
    private var _draggingLocationPosFrom  = -1
    private var _draggingDayFrom = -1

    /**
     * Day passed to the last autoRearrange; null means the whole itinerary was rearranged, so
     * updateWithDataItin rebuilds every day.
     */
    private var autoRouteTargetDay : Int? = null



    /**
     * Emits a dummy 0; getOnMovedChangedObservable maps each emission to the current day's list at
     * that moment.
     */
    private val onMoveChangedSource : BehaviorSubject<Int> = BehaviorSubject.create()
    private val LOG_TAG = "EditItinViewModel"

    /**
     * Ids of locations placed by the init, update, suggestion and removal paths, so
     * isLocationInItin answers without scanning the days.
     */
    private val addedLocationIdSet : MutableSet<String> = mutableSetOf()

    /**
     * The dragged day's index, or -1 when no day drag is active.
     */
    override val draggingDay : Int
        get() = draggingDayPos

    override fun isLocationInItin(locationId: String): Boolean {
        return addedLocationIdSet.contains(locationId)
    }

    /**
     * Reads currentDay, so it throws before the first setDay.
     */
    override val activeDay: Int
        get() = currentDay

    /**
     * Emits the index of an inserted or removed stop, or 0 after a rearrange update.
     */
    private val itinElementChangedSource : BehaviorSubject<Int>  = BehaviorSubject.create()

    /**
     * Dummy 0 emitted after a drop within a day and after setStayingTime, so the current day list
     * is redrawn.
     */
    private val itinCurrentDayRefreshSource : BehaviorSubject<Int> = BehaviorSubject.create()

    /**
     * TOTAL carries the day count; ADD and REMOVE carry the index of the affected day.
     */
    private val itinDayCountChangeSource : BehaviorSubject<DayChange> = BehaviorSubject.create()


    /**
     * Being a BehaviorSubject, a map that subscribes late still gets the latest DAY, CITY or
     * LOCATION request.
     */
    private val itinMapSource : BehaviorSubject<MapMovementClass> = BehaviorSubject.create()


    /**
     * A PublishSubject, so only current subscribers see a change; setHotelMap, setArrivalAirport
     * and setDepartureAirport emit 0, 1 and 2 respectively.
     */
    private val airportHotelChangeSource : PublishSubject<Int> = PublishSubject.create()


    /**
     * Holds the single ItinMetaPack; setters mutate that instance in place and re-emit it, so
     * every subscriber holds the same object.
     */
    private val itinMetaSource: BehaviorSubject<ItinMetaPack> = BehaviorSubject.create()

    private val itinElementCountSource: BehaviorSubject<ItinElementCountPack> =
        BehaviorSubject.create()

    /**
     * Emitted by setArrivalTime with the day, the edited position and its target index.
     */
    private val itinLocationTimeChangeSource: BehaviorSubject<ItinLocationTimeChange> =
        BehaviorSubject.create()

    private var hintTextSource: BehaviorSubject<String> = BehaviorSubject.create()


    /**
     * The same list instance is emitted each time, so subscribers see later changes through the
     * reference they already hold.
     */
    private val savedLocationsList = mutableListOf<DataLocation>()
    private val savedLocationListSource: BehaviorSubject<List<DataLocation>> = BehaviorSubject.createDefault(savedLocationsList)

    /**
     * Only sets cityId; the day lists still need one of the init methods.
     */
    fun init( cityId: String) {
        this.cityId = cityId
    }


    /**
     * NOT_SAVED after an edit, SAVING while a save reports LOADING, SAVED after a successful save;
     * the auto-save tick skips a save while SAVING.
     */
    enum class ITIN_STATE {
        SAVED,
        NOT_SAVED,
        SAVING
    }

    /**
     * Itinerary-level fields; the setters mutate one shared instance and re-emit it rather than
     * building a new pack.
     */
    class ItinMetaPack(
        var adult: Int,
        var child: Int,
        var arrivalDate: Calendar?,
        var departureDate: Calendar?,
        var description: String?,
        var name: String?,
        var senior: Int,
        var cost: Float?,
        var post: DataPost? = null,

        var status: ITIN_STATE = ITIN_STATE.NOT_SAVED,

        var percentagePack: ItinPercentagePack? = null,


        var coverImage: DataFile?,
        var city_id: String?,
        val city: DataCity?,
        var video: DataVideo? = null,
        var images: List<DataFile>? = null
    )


    /**
     * Counts by category for the current day only, built in sendItinElementCount.
     */
    data class ItinElementCountPack(
        val viewElement: Int,
        val shoppingElement: Int,
        val restaurantElement: Int,
        val nightLifeElement: Int,
        val hotelElement: Int,
        val airPortElement: Int
    )


    /**
     * TOTAL sets the whole day count, ADD and REMOVE change one day at index.
     */
    data class DayChange(val action: DAY_CHANGE_ACTION, val index: Int) {
        enum class DAY_CHANGE_ACTION {
            TOTAL, ADD, REMOVE
        }
    }

    /**
     * Builds the editing state from an unsaved DataItin: missing adults default to 2, children and
     * seniors to 0, missing dates to now, and each stop's start is computed from 9:30 plus the
     * running total of durations and transit.
     */
    fun initWithNewItin(newItin: DataItin) {
        this.isNew = true

        // A new list is assigned instead of clearing the old one, so lists taken earlier through
        // itinSync keep the previous days.
        itinDayList = mutableListOf()

        addedLocationIdSet.clear()

        itinMetaSource.onNext(
            ItinMetaPack(
                adult = newItin.adult ?: 2,
                child = newItin.child ?: 0,
                arrivalDate = Calendar.getInstance().apply {
                    this.time = newItin.arrival_date ?: Date()
                },
                departureDate = Calendar.getInstance().apply {
                    this.time = newItin.departure_date ?: Date()
                },
                description = newItin.description,
                name = "",
                senior = newItin.senior ?: 0,
                cost = null,

                percentagePack = null,
                coverImage = null,

                city_id = newItin.city_id,
                city = newItin.city
            )
        )

        // Becomes true once any day has a second stop; while false, the map is sent to the city
        // view after afterInit's day view.
        var hasTransitLocation = false

        newItin.days.forEachIndexed { dayIndex, day ->
            val dayItinerary = mutableListOf<ItinMainData>()

            itinDayList.add(dayItinerary)
            // The date part is pinned so only the time of day matters; Calendar.MONTH is
            // zero-based, so 1 sets February.
            val defaultStartTime = Calendar.getInstance().apply {
                set(Calendar.YEAR, 1970)
                set(Calendar.MONTH, 1)
                set(Calendar.DATE, 1)
                set(Calendar.HOUR_OF_DAY, 9)
                set(Calendar.MINUTE, 30)
            }
            // Minutes from 9:30 to the end of the previous stop, transit included.
            var totalDurationInDay = 0

            day.locations.forEachIndexed {
                    locationIndex, locationData ->
                val arrivalTime: Calendar = defaultStartTime.clone().run {
                        (this as Calendar)
                }

                val duration = locationData.customeDuration.timeInMinute

                // A day's first stop has no transit; later stops get a pack between this stop and
                // the one before it.
                val transitTimePack = if(locationIndex == 0 ) null
                    else{
                    DistanceCalculator.getTransitTimePack(
                            locationData.location,
                            day.locations[locationIndex -1].location
                        )
                    }

                // Recorded before the item is built, so isLocationInItin sees every stop of the
                // new itinerary once init finishes.
                addedLocationIdSet.add(locationData.location.location_id)
                dayItinerary.add(ItinMainData(locationData.location,
                    BehaviorSubject.createDefault(ItinMainChaingData(
                            position = locationIndex,
                            day = dayIndex,
                            startTime = arrivalTime,
                            duration = duration,
                            isDraging = false,

                            transitTime = transitTimePack,

                            images = locationData.images,

                            video = locationData.video

                        ))
                ))

                // Offset from the day start includes previous durations and transit times
                val offsetInDay = totalDurationInDay +
                        dayItinerary.last().observable.blockingFirst().selectedTransitTime
                // arrivalTime is the same Calendar instance held by the new ItinMainChaingData, so
                // this shifts the stored start. If the first location lasts 60 minutes with
                // selectedTransitTime 0, and the second has 15 transit and 90 duration, the second
                // starts at 10:45 and the running total becomes 165.
                arrivalTime.add(Calendar.MINUTE, offsetInDay)

                totalDurationInDay = offsetInDay + duration

                // Any stop after a day's first implies transit, which suppresses the city map view
                // below.
                if(locationIndex >  0) hasTransitLocation = true
            }
        }

        // Appends to whatever savedLocationsList already holds; initWithUserItin clears it first.
        newItin.internalSavedLocationsList?.let { savedItinLocationForInserting ->

            savedItinLocationForInserting.forEach {dataUserItinLocation ->

                savedLocationsList.add(dataUserItinLocation.location)
            }

            savedLocationListSource.onNext(savedLocationsList)

            Log.d(LOG_TAG, "${savedLocationsList.size}")
        }?: kotlin.run{
            Log.e(LOG_TAG, "new Itin does not have saved locations list")
        }

        // Runs after the day lists exist because it selects day 0 and indexes itinDayList; an
        // itinerary with no days throws IndexOutOfBoundsException there.
        afterInit()

        // Posted after afterInit's DAY request, so the city view is the latest map action.
        if(!hasTransitLocation){
            itinMapSource.onNext(MapMovementClass(
                MapMovementClass.MAP_ACTION.CITY,
                itinDayList[currentDay]
            ))
        }
    }


    /**
     * Loads a saved itinerary: stop start times are taken from the server as they are rather than
     * recomputed, missing expenditure becomes 0, and the status starts as SAVED.
     */
    fun initWithUserItin(userItin : DataUserItin){
        this.itinId = userItin.id
        this.isNew = false
        this.cityId = userItin.city_id


        itinDayList = mutableListOf()

        addedLocationIdSet.clear()

        itinMetaSource.onNext(
            ItinMetaPack(
                adult = userItin.adult,
                child = userItin.child,
                arrivalDate = userItin.arrival_date,
                departureDate = userItin.departure_Date,
                description = userItin.description,
                name = userItin.name,
                senior = userItin.senior,
                cost = userItin.expenditure ?: 0f,
                post = userItin.post,
                status = ITIN_STATE.SAVED,

                percentagePack = ItinPercentagePack.build(
                    shopping = userItin.shoppingPercent,
                    eating = userItin.resturantPercent,
                    nightlife = userItin.nightLifePercent,
                    transport = userItin.transportPercent,
                    attraction = userItin.attractionPercent
                ),
                coverImage = userItin.cover_image,

                city_id = userItin.city_id,
                city = userItin.city,

                images = userItin.images,
                video = userItin.video
            )
        )

        userItin.days.forEachIndexed { dayIndex, day ->
            val dayItinerary = mutableListOf<ItinMainData>()

            itinDayList.add(dayItinerary)
            day.locations.forEachIndexed {
                    locationIndex, locationData ->
                val arrivalTime = locationData.arrival_time?.calendar!!

                val duration = locationData.customeDuration.timeInMinute

                val transitTimePack = if(locationIndex == 0 ) null
                else{

                    // Builds the transit pack from the stored travel mode and stored travel
                    // minutes instead of only the two positions.
                    DistanceCalculator.getTrasnitTimePackWithOnePreset(
                        transitMethod = locationData.travel_mode,
                        travelTimeInMinute = locationData.transportation_duration.timeInMinute,
                        startPoint = locationData.location,
                        previousLocation = day.locations[locationIndex -1].location
                    )
                }

                addedLocationIdSet.add(locationData.location.location_id)
                dayItinerary.add(ItinMainData(locationData.location,
                    BehaviorSubject.createDefault(ItinMainChaingData(
                        position = locationIndex,
                        day = dayIndex,
                        startTime = arrivalTime,
                        duration = duration,
                        isDraging = false,
                        selectedMethod = locationData.travel_mode,

                        transitTime = transitTimePack,
                        description = locationData.custom_description,

                        post = locationData.post,

                        images = locationData.images,
                        video = locationData.video,
                        isStartTimeClash = locationData.is_start_time_clash
                    ))
                ))

            }
        }

        // Unlike initWithNewItin, the saved list is cleared before refilling; when the itinerary
        // has no saved list the old entries stay.
        userItin.internalSavedLocationsList?.let {

            savedLocationsList.clear()
            it.forEach { userItinLocation ->
                savedLocationsList.add(userItinLocation.location)
            }

            savedLocationListSource.onNext(savedLocationsList)
        } ?: kotlin.run {
            Log.e(LOG_TAG, "user itin does not have saved locations list")
        }

        afterInit()
    }

    /**
     * Fetches the itinerary and, through doOnResourceSuccess, initializes from the loaded data on
     * the UI thread.
     */
    fun initWithItinId(itinId: Int): Observable<Resource<DataUserItin>> = ItinRepository
            .getItinerary(itinId)
        .uiThread()
        .doOnResourceSuccess {
            initWithUserItin(it)
        }

    /**
     * Same as initWithItinId but uses the stored itinId, so it needs a prior init with a saved
     * itinerary.
     */
    fun reloadItin() = ItinRepository.getItinerary(itinId)
        .uiThread()
        .doOnResourceSuccess{
            initWithUserItin(it)
        }

    //Update when auto arranging
    fun updateWithDataItin(updateItin: DataItin) {

        // The returned itinerary must have exactly as many days as the current one; otherwise it
        // throws before anything is changed.
        if(updateItin.days.size != this.itinDayList.size){
            Log.e(LOG_TAG, "update data Itin size does not match current size," +
                    " updateSize ${updateItin.days.size} currentSize ${itinDayList.size}")
            throw Exception("failed to update itin")
        }

        updateItin.days.forEachIndexed {
                dayPosition, day ->
            //autoRouteTarget day is null, update all days.
            // when not up date all then only one day.
            if(this.autoRouteTargetDay == null || this.autoRouteTargetDay == dayPosition) {
                // Each selected day is emptied and rebuilt in place, after its ids are removed
                // from addedLocationIdSet so ids that disappear from the result are no longer
                // reported.
                var updateItinLocationDay = this.itinDayList[dayPosition]

                updateItinLocationDay.forEach {
                        currentLocation -> addedLocationIdSet.remove(currentLocation.location?.location_id ?: "")
                }

                updateItinLocationDay.clear()

                day.locations.forEachIndexed { locationPosition, location ->

                    val transitPack = if(locationPosition == 0){
                        null
                    }else{

                        DistanceCalculator.getTrasnitTimePackWithOnePreset(
                            transitMethod = location.travel_mode,
                            travelTimeInMinute = location.transportation_duration.timeInMinute,
                            startPoint = location.location,
                            previousLocation = day.locations[locationPosition -1].location
                        )
                    }

                    // A stop without arrival_time falls back to the current moment.
                    updateItinLocationDay.add(ItinMainData(
                        location.location,
                        BehaviorSubject.createDefault(
                            ItinMainChaingData(
                                position = locationPosition,
                                startTime = location.arrival_time?.calendar ?: Calendar.getInstance(),
                                description = location.custom_description,
                                duration = location.customeDuration.timeInMinute,
                                isDraging = false,

                                images = location.images,
                                video = location.video,
                                post = location.post,

                                selectedMethod = location.travel_mode,
                                day = dayPosition,
                                transitTime = transitPack
                            ))
                    )
                    )

                    // Ids are added back for every rebuilt stop.
                    addedLocationIdSet.add(location.location.location_id)
                }
            }
        }

        // The saved list is replaced on every update, even when only one day was rearranged; a
        // missing list empties it.
        savedLocationsList.clear()
        savedLocationsList.addAll(updateItin.internalSavedLocationsList?.map { it.location
        } ?: listOf())

        savedLocationListSource.onNext(savedLocationsList)

        // Shows the rearranged day, or day 0 when all days changed; forced so the views refresh
        // even if that day was already current.
        if(this.autoRouteTargetDay != null) {
            setDay(this.autoRouteTargetDay!!, true)


        }else{
            setDay(0, true)
        }

        itinElementChangedSource.onNext(0)
    }

    /**
     * Replays the latest saved list to new subscribers, starting with the list the field was
     * created with.
     */
    fun getSaveLocationListObservable() : Observable<List<DataLocation>>{
        return savedLocationListSource
    }


    /**
     * Order matters: the day count goes out first, then setDay(0) sets the current day that the
     * map post and element count read.
     */
    private fun afterInit(){
        //update total days;
        itinDayCountChangeSource.onNext(DayChange(DayChange.DAY_CHANGE_ACTION.TOTAL, itinDayList.size))

        setDay(0, true)

        //update general map with first day and post it to map;
        itinMapSource.onNext(MapMovementClass(
            MapMovementClass.MAP_ACTION.DAY,
            itinDayList[currentDay]
        ))

        sendItinElementCount()

        // Disposes any earlier auto-save chain so reinitializing does not leave an extra timer
        // running.
        autoSaveDisposable?.dispose()
        createAutoSave()
    }



    /**
     * Waits for the first day-list emission, then every four minutes on the main thread calls
     * saveItin when the auto-save preference is on and no save is in progress; otherwise it
     * switches to the meta observable. switchMap drops the previous inner observable on each tick,
     * so a save still running after four minutes is unsubscribed.
     */
    fun createAutoSave(){
        autoSaveDisposable = getDayListObservable()
            .firstElement()
            .flatMapObservable { Observable.interval(4 * 60, TimeUnit.SECONDS) }
            .observeOn(AndroidSchedulers.mainThread())
            .switchMap {
                Log.e(LOG_TAG, "auto save itinerary called")
                if(WeltarioPreferenceManager.getItineraryIsAutoSave()){
                    if(itinMetaPack.status == ITIN_STATE.SAVING){
                        itinMetaPackObsevable
                    }else {
                        saveItin()

                    }
                }else{
                    itinMetaPackObsevable
                }
            }
            .subscribe { }
    }

    /**
     * Cancels the running auto save and restarts it after four minutes; since the restarted
     * interval waits another four minutes before its first tick, the next save comes no sooner
     * than eight minutes from this call.
     */
    fun delayAutoSave(){
        autoSaveDisposable?.dispose()

        autoSaveDisposable = Observable.timer(4 * 60, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                createAutoSave()
            }
    }

    /**
     * Emits the day list whenever the current day changes
     * */
    fun getDayListObservable(): Observable<List<ItinMainData>> = dayChangeSource
        .map { itinDayList[it] }

    fun getDayCountOservable() : Observable<DayChange> = itinDayCountChangeSource

    /**
     * Emits only when the day differs from the current one or force is true, then rebuilds times
     * from stored transit packs, positions, map and counts. Example: setDay(2) while on day 2 does
     * nothing; setDay(2, true) recomputes.
     */
    fun setDay(day: Int, force: Boolean = false){
        if(dayChangeSource.value == null || dayChangeSource.value != day || force) {

            dayChangeSource.onNext(day)
            afterDayChange()
        }
    }

    /**
     * Exposes the live lists under read-only types, not a copy, so later edits show through.
     */
    val itinSync: List<List<ItinMainData>> get() = itinDayList


    /****Drag Day section*****/

    //pick up;
    fun startDraggingFromMain(position : Int){
        // Records the picked item both as the current drag position, which notifyMove updates, and
        // as the origin, which stays fixed until endDraggingFromMain.
        draggingLocationDay = currentDay
        draggngLocationPos = position

        _draggingLocationPosFrom = position
        _draggingDayFrom = currentDay

        Log.i("DRAG_ENHANCE", "(Drag Start)Picked cell position: $_draggingLocationPosFrom, Day: $_draggingDayFrom")

        Log.d(LOG_TAG, "startDraggingFromMain draggingLocationDay $draggingLocationDay draggingPos $draggngLocationPos")

        // Mutates the held ItinMainChaingData and re-emits the same object so that row redraws in
        // the dragging state; the cast relies on each item's observable being a BehaviorSubject,
        // as every builder in this class creates.
        itinDayList[draggingLocationDay][draggngLocationPos].observable.blockingFirst().isDraging = true
        (itinDayList[draggingLocationDay][draggngLocationPos].observable as BehaviorSubject<ItinMainChaingData>).onNext(itinDayList
            [draggingLocationDay][draggngLocationPos].observable.blockingFirst())
    }



    /**
     * A second start while a day drag is active is ignored.
     */
    fun startDraggingDay(pos : Int){
        Log.d(LOG_TAG, "startDraggingDay pos $pos")
        if(draggingDayPos != -1) return

        draggingDayPos = pos
    }

    /**
     * Selects the dropped day with force so its contents and times refresh.
     */
    fun endDraggingDay(){
        if(draggingDayPos == -1) {
            Log.e(LOG_TAG, "not dragging day but end dragging day called")
            return
        }
        val currentDraggingDay = this.draggingDayPos
        this.draggingDayPos = -1

        setDay(currentDraggingDay, true)
    }

    /**
     * Moves the dragged day to newPos while the arrival airport stays first on day 0 and the
     * departure airport last on the final day: both are lifted off before the move and reattached
     * to whatever day ends up first or last. Example: days [A: airport, x] and [B], moving day 0
     * to 1 gives [B], [A: x], then the airport goes to the front of B.
     */
    fun notifyDraggingDayMoved( newPos : Int ){
        if (this.draggingDayPos == -1) throw  IllegalStateException("have not start dragging day")
        if(newPos == this.draggingDayPos) return

        val draggingDay = itinDayList.get(this.draggingDayPos)



        var moveFirstAirport : ItinMainData? = null



        // Only moves touching day 0 can change which day is first.
        if(this.draggingDayPos == 0 || newPos == 0){
            if(Checker.isAirport(itinDayList.firstOrNull()?.firstOrNull()?.location)){
                moveFirstAirport = itinDayList.firstOrNull( )?.removeAt(0)
            }
        }

        var moveLastAirport : ItinMainData? = null
        if( this.draggingDayPos == itinDayList.lastIndex || newPos == itinDayList.lastIndex){
            if(Checker.isAirport(itinDayList.lastOrNull()?.lastOrNull()?.location)){
                moveLastAirport = itinDayList.lastOrNull()?.removeAt(itinDayList.last().lastIndex)
            }
        }

        // draggingDay holds the list reference taken before the airports were removed, so it is
        // reinserted without them.
        itinDayList.removeAt(this.draggingDayPos)

        itinDayList.add(newPos, draggingDay)
        moveFirstAirport?.let {
            itinDayList.firstOrNull()?.add(0, moveFirstAirport!!)
        }

        moveLastAirport?.let {
            itinDayList.lastOrNull()?.add(moveLastAirport!!)
        }

        // Follows the dragged day to its new index so the next move starts from there.
        this.draggingDayPos = newPos

        markItinDirty()
    }



    /**
     * Deletes the dragged day, reattaching airports like notifyDraggingDayMoved, moves the
     * departure date back one day and selects the new last day.
     */
    fun removeDraggingDay(){
        if(this.draggingDayPos == -1) throw  IllegalStateException("have not start dragging day")

        var moveFirstAirport : ItinMainData? = null

        if(this.draggingDayPos == 0){
            if(Checker.isAirport(itinDayList.firstOrNull()?.firstOrNull()?.location)){
                moveFirstAirport = itinDayList.firstOrNull( )?.removeAt(0)
            }
        }

        var moveLastAirport : ItinMainData? = null
        if( this.draggingDayPos == itinDayList.lastIndex ){
            if(Checker.isAirport(itinDayList.lastOrNull()?.lastOrNull()?.location)){
                moveLastAirport = itinDayList.lastOrNull()?.removeAt(itinDayList.last().lastIndex)
            }
        }

        itinDayList.removeAt(this.draggingDayPos)

        moveFirstAirport?.let {
            itinDayList.firstOrNull()?.add(0, moveFirstAirport!!)
        }

        moveLastAirport?.let {
            itinDayList.lastOrNull()?.add(moveLastAirport!!)
        }
        // Emitted before draggingDayPos is reset, so it still carries the removed day's index.
        itinDayCountChangeSource.onNext(DayChange(DayChange.DAY_CHANGE_ACTION.REMOVE, this.draggingDayPos))

        // Forced, because the new last index may already be the selected day and would otherwise
        // emit nothing.
        setDay(itinDayList.lastIndex, true)

        draggingDayPos = -1

        // Mutates the held departure Calendar in place and re-emits the same pack.
        this.itinMetaSource.blockingFirst().apply {
            this.departureDate?.add(Calendar.DAY_OF_YEAR, -1)
        }.let {
            this.itinMetaSource.onNext(it)
        }

        markItinDirty()
    }


    /**
     * Appends an empty day; a departure airport at the end of the old last day moves onto the new
     * one, and the departure date grows by one day.
     */
    fun addItinDay(){

        val airportLocation = if(itinDayList.lastOrNull()?.lastOrNull()?.location?.let {
                Checker.isAirport(it)
            } == true){
            itinDayList.lastOrNull()?.removeAt(itinDayList.last().lastIndex)
        }else{
            null
        }

        itinDayList.add(mutableListOf())
        airportLocation?.let { itinDayList.lastOrNull()?.add(airportLocation) }
        itinDayCountChangeSource.onNext(DayChange(DayChange.DAY_CHANGE_ACTION.ADD, itinDayList.lastIndex))

        itinMetaSource.blockingFirst().apply {
            this.departureDate?.add(Calendar.DAY_OF_YEAR, 1)
        }.let {
            itinMetaSource.onNext(it)
        }
        // Always emits, because the current day is at most the old last index and the new index is
        // one past it.
        setDay(itinDayList.lastIndex, false)

        markItinDirty()
    }
    /***
     *  Ends dragging a location and removes start time clash alerts where needed
     * */
    fun endDraggingFromMain(){
        // Nothing is updated when no location drag is active, but the four drag fields below are
        // reset either way.
        if(draggngLocationPos != -1 && draggingLocationDay != -1) {
            // change  ItinMainData
            itinDayList[draggingLocationDay][draggngLocationPos].observable.blockingFirst().isDraging = false
            (itinDayList[draggingLocationDay][draggngLocationPos].observable as BehaviorSubject<ItinMainChaingData>).onNext(itinDayList
                [draggingLocationDay][draggngLocationPos].observable.blockingFirst())

            Log.i("DRAG_ENHANCE", "(Drag End)Picked cell position: $_draggingLocationPosFrom")

            Log.d("DragDebug", " end draddingPos $draggngLocationPos draggingLocationDay $draggingLocationDay")

            Log.d("DragDebug", "end drag pos name ${itinDayList[draggingLocationDay][draggngLocationPos].location!!.name.parse()}")

            // Drop within the day it started on. Moved earlier, a clash flag is cleared only when
            // the drop index is at most one past it; moved later, every clash flag of the day is
            // cleared. Example: clash at 3, moved from 5 to 4 clears it, from 6 to 5 keeps it. A
            // drag that crossed days matches neither branch and recomputes nothing.
            if(_draggingDayFrom == draggingLocationDay) {
                val startTimeClashIndext = arrayListOf<Int>()
                itinDayList[currentDay].forEachIndexed { index, value ->
                    if (value.observable.blockingFirst().isStartTimeClash) {
                        startTimeClashIndext.add(index)
                    }
                }
                startTimeClashIndext.forEach {

                    //Undo the alert if location dragged behind the location which has startTimeClash
                    if (_draggingLocationPosFrom > draggngLocationPos) {
                        if (draggngLocationPos <= it + 1) {
                            itinDayList[currentDay][it].observable.blockingFirst().isStartTimeClash =
                                false
                            (itinDayList[currentDay][it].observable as BehaviorSubject<ItinMainChaingData>).onNext(itinDayList
                                [currentDay][it].observable.blockingFirst())
                        }
                    } else if (_draggingLocationPosFrom < draggngLocationPos) {
                        itinDayList[currentDay][it].observable.blockingFirst().isStartTimeClash =
                            false
                        (itinDayList[currentDay][it].observable as BehaviorSubject<ItinMainChaingData>).onNext(itinDayList
                            [currentDay][it].observable.blockingFirst())
                    }
                }

                updateTimeForCurrentDay()
                itinCurrentDayRefreshSource.onNext(0)
            }else if(_draggingDayFrom == -1 && _draggingLocationPosFrom == -1){
                //Add location
                val startTimeClashIndext = arrayListOf<Int>()
                // Drag began as a new suggestion: clash flags at index drop-1 or later are
                // cleared, and times are recomputed once per cleared flag, not at all when none
                // was cleared.
                itinDayList[currentDay].forEachIndexed { index, value ->
                    if (value.observable.blockingFirst().isStartTimeClash) {
                        startTimeClashIndext.add(index)
                    }
                }
                startTimeClashIndext.forEach {
                    //Undo the alert if location dragged behind the location which has startTimeClash

                        if (draggngLocationPos <= it + 1) {
                            itinDayList[currentDay][it].observable.blockingFirst().isStartTimeClash =
                                false
                            (itinDayList[currentDay][it].observable as BehaviorSubject<ItinMainChaingData>).onNext(itinDayList
                                [currentDay][it].observable.blockingFirst())
                        updateTimeForCurrentDay()
                        itinCurrentDayRefreshSource.onNext(0)
                        }
                }
            }
        }
        // Reset unconditionally, so notifyMove without a new start throws.
        draggngLocationPos = -1
        draggingLocationDay = -1

        _draggingLocationPosFrom = -1
        _draggingDayFrom  = -1


    }
    /**
     * Moves the dragged item to position in the current day, which can differ from its own day
     * when the user switched days mid-drag; the drag fields then point at the new slot.
     */
    fun notifyMove(position : Int){
        if(draggingLocationDay == -1 || draggngLocationPos == -1) throw  IllegalStateException()
        val itemMoved = itinDayList[draggingLocationDay][draggngLocationPos]

        //Moving to the first place takes over the start time of the current first item.
        if(position == 0){
            // The moved item takes a copy of the current first item's start;
            // updateTimeForCurrentDay never rewrites index 0's start, so the day keeps its
            // beginning.
            if(!itinDayList[currentDay].isEmpty()){
                val arrivalTime = (itinDayList[currentDay].first().
                observable.blockingFirst().startTime.clone() as Calendar)
                val data = (itinDayList[draggingLocationDay][draggngLocationPos].
                observable.blockingFirst())
                data.startTime = arrivalTime
                (itinDayList[draggingLocationDay][draggngLocationPos].
                observable as BehaviorSubject<ItinMainChaingData>).onNext(data)
            }
        }

        //If the first item is dragged, the next item takes over its start time.
        if(draggngLocationPos == 0){
            // Before removal, index 1 copies index 0's start so the day still begins at the same
            // time once the first item leaves.
            if(itinDayList[draggingLocationDay].size > 1){
                val arrivalTime = (itinDayList[draggingLocationDay].first().
                observable.blockingFirst().startTime.clone() as Calendar)
                val data = (itinDayList[draggingLocationDay][1].
                observable.blockingFirst())
                data.startTime = arrivalTime
                (itinDayList[draggingLocationDay][1].
                observable as BehaviorSubject<ItinMainChaingData>).onNext(data)
            }
        }

        // Removal happens before insertion, so on the same day position is an index into the list
        // after removal.
        itinDayList[draggingLocationDay].removeAt(draggngLocationPos)
        itinDayList[currentDay].add(position, itemMoved)
        draggingLocationDay = currentDay
        draggngLocationPos = position

        Log.d(LOG_TAG, "notifyMove draggingLocationDay$draggingLocationDay draggingPos $draggngLocationPos")
        // Positions first, then times with fresh DistanceCalculator packs, because the item's
        // neighbours changed.
        updatePostionForCurrentDay()
        updateTimeForCurrentDay()
        onMoveChangedSource.onNext(0)
        itinMapSource.onNext(MapMovementClass(
            MapMovementClass.MAP_ACTION.DAY,
            itinDayList[currentDay]
        ))
        markItinDirty()
    }

    //extra step when changing the itin day
    private fun afterDayChange(){
        // Uses stored transit packs so switching days does not recompute distances; starts of
        // items not following a clash are still rebuilt from their predecessors.
        updateTimeForCurrentDay(true)
        updatePostionForCurrentDay()

        Log.d(LOG_TAG, "afterDayChange")

        itinMapSource.onNext(MapMovementClass(
            MapMovementClass.MAP_ACTION.DAY,
            itinDayList[currentDay]
        ))

        sendItinElementCount()
    }



    /**
     * Each stop counts once, in the first category that matches in the order airport, hotel,
     * nightlife, shopping, restaurant; anything else counts as a view. Example: a stop that is
     * both hotel and restaurant counts as a hotel.
     */
    private fun sendItinElementCount(){

        var viewCount = 0
        var shoppingCount = 0
        var restaurantCount = 0
        var nightLifeCount = 0
        var hotelCount = 0
        var airportCount = 0

        itinDayList[currentDay].forEach {
            val location = it.location

            if (Checker.isAirport(location)){
                airportCount++
            } else if(Checker.isHotel(location)){
                hotelCount++
            }else if(Checker.isNightLife(location)){
                nightLifeCount++
            }else if(Checker.isShopping(location)){
                shoppingCount++
            }else if(Checker.isResturant(location)){
                restaurantCount++
            }else{
                viewCount++
            }
        }

        itinElementCountSource.onNext(
            ItinElementCountPack(
                viewElement = viewCount,
                shoppingElement = shoppingCount,
                restaurantElement = restaurantCount,
                nightLifeElement = nightLifeCount,
                hotelElement = hotelCount,
                airPortElement = airportCount
            )
        )

    }

    /**
     * position is the list index. displayPosition skips hotels and airports. After a hotel or an
     * airport, numbering is index-based, so [A,hotel,B] gives 1 and 2 and [airport,A,B] gives 1
     * and 2.
     */
    fun updatePostionForCurrentDay(){

        var position = 0

        // Set by the first hotel or airport and never reset, so every later stop numbers by index
        // instead of index + 1.
        var isAirport = false

        itinDayList[currentDay].forEach {
            val data = it.observable.blockingFirst()
            data.position = position

            if(it.location?.let { Checker.isHotel(it) || Checker.isAirport(it) } == true){
                isAirport = true
                data.displayPosition = null
            } else {
                if (isAirport) {
                    data.displayPosition = data.position
                } else {
                    data.displayPosition = data.position + 1
                }
            }
            (it.observable as BehaviorSubject<ItinMainChaingData>).onNext(data)
            position++
        }
    }

    /**
     * Throws NullPointerException before the first setDay.
     */
    private val currentDay : Int
        get() {
            return dayChangeSource.value!!
        }

    /**
     * use current transit time of the itin day model to recalculate time
     * */
    fun updateTimeForCurrentDay(useCurrentTransitTime : Boolean = false){
        val currentDayList = itinDayList[currentDay]

        // Walks forward, so each predecessor's start is already final when it is read.
        currentDayList.forEachIndexed {  itinCurrentDayPosition, _ ->

            val data = currentDayList[itinCurrentDayPosition].observable.blockingFirst()
            val previousData : ItinMainChaingData? = if(itinCurrentDayPosition > 0) currentDayList[itinCurrentDayPosition - 1]
                .observable.blockingFirst() else null


            // With useCurrentTransitTime the stored pack is kept; otherwise a fresh pack is
            // computed between this stop and the previous one, which needs both locations to be
            // non-null.
            val previousTransitTimePack = if(itinCurrentDayPosition == 0) {
                null
            } else {
                if (useCurrentTransitTime){
                    data.transitTime
                }else{
                    DistanceCalculator.getTransitTimePack(currentDayList[itinCurrentDayPosition]
                        .location!!, currentDayList[itinCurrentDayPosition - 1].location!!)
                }
            }

            // This is assigned before selectedTransitTime is read below.
            data.transitTime = previousTransitTimePack

            if(itinCurrentDayPosition != 0) {
                // A predecessor flagged as a start-time clash pins this stop's start: only the
                // transit pack is refreshed. Otherwise start = previous start + this stop's
                // selected transit + previous duration. Example: previous at 10:00 lasting 60 with
                // 15 transit gives 11:15.
                if(previousData!!.isStartTimeClash){
                    data.transitTime = previousTransitTimePack
                    (currentDayList[itinCurrentDayPosition].
                                observable as BehaviorSubject<ItinMainChaingData>).onNext(data)
                } else{
                    val currentStartTime = previousData.startTime.clone() as Calendar
                    currentStartTime.add(Calendar.MINUTE, data.selectedTransitTime)
                    currentStartTime.add(Calendar.MINUTE, previousData.duration)

                    data.startTime = currentStartTime
                    data.transitTime = previousTransitTimePack
                    (currentDayList[itinCurrentDayPosition].
                        observable as BehaviorSubject<ItinMainChaingData>).onNext(data)
                }
            } else{
                data.transitTime = previousTransitTimePack
                (currentDayList[itinCurrentDayPosition].
                            observable as BehaviorSubject<ItinMainChaingData>).onNext(data)
            }
        }
    }

    //add new
    fun createSuggestionDragData(dragState : NewItinDragData, position: Int) : ItinMainData?{
        // Returns null without changing anything when an airport or hotel blocks the slot.
        val allowCreateNewTo = allowCreateNewTo(position)
        Log.d("EdititinActivity", " allow create new to pos $position, $allowCreateNewTo ")
        if(!allowCreateNewTo) {
            return null
        }
        // The new stop starts at the day's first start time, or 9:30 on an empty day; the
        // recalculation below replaces that unless it lands at index 0.
        val arrivalTime = Calendar.getInstance().apply {
            //get rid of date of
            this.set(Calendar.YEAR, 1970)
            this.set(Calendar.MONTH, 1)
            this.set(Calendar.DATE, 1)
            if(itinDayList[currentDay].isEmpty()) {

                set(Calendar.HOUR_OF_DAY, 9)
                set(Calendar.MINUTE, 30)
            }
            else this.time = itinDayList[currentDay].first().
            observable.blockingFirst().startTime.time
        }

        val location = dragState.location

        val data = ItinMainData(location, BehaviorSubject.createDefault(
            ItinMainChaingData(position, arrivalTime, dragState.location.suggested_duration, 0, true, null)))


        // The new stop becomes the active drag with no origin recorded, which endDraggingFromMain
        // treats as an added location.
        draggingLocationDay = currentDay
        draggngLocationPos = position
        itinDayList[draggingLocationDay].add(draggngLocationPos, data)
        updatePostionForCurrentDay()
        updateTimeForCurrentDay()
        addedLocationIdSet.add(dragState.location.location_id)

        itinElementChangedSource.onNext(position)

        onMoveChangedSource.onNext(0)

        markItinDirty()

        itinMapSource.onNext(MapMovementClass(MapMovementClass.MAP_ACTION.DAY,
            itinDayList[currentDay]))
        return data
    }


    fun removeCurrentDragging(){
        if(draggingLocationDay == -1 || draggngLocationPos == -1) throw  IllegalStateException()
        // Removes from the drag day, which notifyMove keeps equal to the current day.
        val removedData = itinDayList[draggingLocationDay].removeAt(draggngLocationPos)
        addedLocationIdSet.remove(removedData.location?.location_id)
        itinElementChangedSource.onNext(draggngLocationPos)
        draggngLocationPos = -1
        draggingLocationDay = -1


        // afterDayChange already refreshes positions and times from stored packs; the next two
        // calls then recompute times with fresh transit packs.
        afterDayChange()
        updatePostionForCurrentDay()
        updateTimeForCurrentDay()
        markItinDirty()

        onMoveChangedSource.onNext(0)
    }

    /**
     * Puts the dragged location at the front of the saved list, then removes it from the day
     * through removeCurrentDragging, which also ends the drag.
     */
    fun moveCurrentDraggingToSaved(){

        if(draggingLocationDay == -1 || draggngLocationPos == -1) throw  IllegalStateException()

        val savedData = itinDayList[draggingLocationDay][draggngLocationPos].location!!

        savedLocationsList.add(0, savedData)

        savedLocationListSource.onNext(savedLocationsList)

        this.removeCurrentDragging()
    }

    /**** Itin Hotel and airport section****/



    val dayHotelMap: Map<Int, DataLocation> get() {
        // Only a hotel that is the day's last stop counts, so a hotel followed by a departure
        // airport is not reported.
        val map = mutableMapOf<Int, DataLocation>()

        itinDayList.forEachIndexed { index, dayList ->

            if(Checker.isHotel(dayList.lastOrNull()?.location)){
                map.put(index, dayList.last().location!!)
            }
        }

        return map
    }

    /**
     * Index 0 holds the arrival airport when day 0 starts with one, index 1 the departure airport
     * when the last day ends with one; either stays null otherwise. With a single day both come
     * from the same list.
     */
    val airport: Array<DataLocation?> get() {
        // first is arrival
        // last is departure

        val airportArray = arrayOfNulls<DataLocation?>(2)

        itinDayList.firstOrNull()?.firstOrNull()?.location?.let {
            if(Checker.isAirport(it)){
                airportArray[0] = it
            }
        }

        itinDayList.lastOrNull()?.lastOrNull()?.location?.let {
            if(Checker.isAirport(it)){
                airportArray[1] = it
            }
        }
        return airportArray
    }

    /**
     * New locations cannot go before the arrival airport,
     * after the departure airport or after the day's hotel.
     */
    private fun allowCreateNewTo(position: Int) : Boolean{
        // Index 0 of day 0 is blocked when an arrival airport already sits there.
        if(currentDay == 0 && position == 0 ){
            itinDayList[currentDay].getOrNull(0)?.location.let {
                if(Checker.isAirport(it)) return  false
            }
        }

        // Appending past the end of the last day is blocked when it ends with the departure
        // airport.
        if(currentDay == itinDayList.lastIndex ){
            if( position > itinDayList[currentDay].lastIndex){
                itinDayList[currentDay].lastOrNull()?.location.let{
                    if(Checker.isAirport(it)) return false
                }
            }
        }

        // Appending past the end of any day that ends with a hotel is blocked; inserting before
        // the hotel is allowed.
        if( position > itinDayList[currentDay].lastIndex){
            itinDayList[currentDay].lastOrNull()?.location.let{
                if(Checker.isHotel(it)) return false
            }
        }
        return  true
    }

    fun isCurrentDayLastDay() = currentDay == itinDayList.lastIndex


    /**
     * Unlike allowCreateNewTo, this checks every day: index 0 is refused when the day starts with
     * an airport, and any index at or past lastIndex when it ends with an airport or hotel,
     * because after notifyMove removes and reinserts, lastIndex is already the final slot.
     */
    fun allowLocationMoveTo(position: Int) : Boolean{

        Log.d(LOG_TAG, "can move to $position")

        if(draggngLocationPos == -1 || draggingLocationDay == -1) throw IllegalStateException("Not dragging")

        if(position == 0){
            return !Checker.isAirport(itinDayList[currentDay].getOrNull(0)?.location)
        }

        if(position >= itinDayList[currentDay].lastIndex){
            itinDayList[currentDay].lastOrNull()?.location?.let {
                if(Checker.isAirport(it)){
                    return false
                }
            }
        }

        if(position >= itinDayList[currentDay].lastIndex){
            itinDayList[currentDay].lastOrNull()?.location?.let {
                if(Checker.isHotel(it)){
                    return false
                }
            }
        }

        return true
    }

    /**
     * Sets one stop's method, then recomputes the day's starts from the stored transit packs.
     */
    fun setCurrentDayTransitMode(position: Int, transit : ItinMainChaingData.TRANSIT_METHOD){
        itinDayList[currentDay][position].observable.blockingFirst().selectedMethod = transit
        (itinDayList[currentDay][position].observable as BehaviorSubject<ItinMainChaingData>).onNext(itinDayList[currentDay][position].observable.blockingFirst())
        updateTimeForCurrentDay(true)

        onMoveChangedSource.onNext(0)
        markItinDirty()
    }

    val daysCount get() = itinDayList.size
    /**
     * Counts every stop on every day, hotels and airports included.
     */
    val locationsCount get() = itinDayList.fold(0) { acc, list -> acc + list.size }



    fun resetCurrentDay(){
        // Forced so the current day is recomputed and re-emitted even though it is unchanged.
        setDay(currentDay, true)
    }


    /**
     * targetDay is stored for updateWithDataItin. Errors become Resource.error, using the
     * throwable's string when it has no message.
     */
    fun autoRearrange(targetDay : Int? = null, method : AutoArrangeMethodFragment.
                        AUTO_ARRANGE_METHOD): Observable<Resource<DataItin>> {
        // Must be stored before the request, because updateWithDataItin reads it when the success
        // arrives.
        autoRouteTargetDay = targetDay

        return ItinRepository.autoReArrange(
            itinMetaPack,
            itinDayList,
            targetDay,
            method,
            savedLocationsList
        )
            .uiThread()
            .doOnResourceSuccess {
                updateWithDataItin(it)
            }
            .onErrorReturn { Resource.error(it.message ?: it.toString(), null) }
    }

    fun updateRealTimTransitTime() : Single<List<DistanceCalculator.TransitTimePack>> {

        // Routes all stops of all days as one flat sequence; the resulting packs are applied in
        // order on the main thread.
        return ItinRoutingRepository
            .rountLocationPack(
                itinDayList.fold(mutableListOf<DataLocation>()) { acc, dayItinerary ->

                    dayItinerary.forEach {
                        acc.add(it.location!!)
                    }

                    acc
                })
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                updateLocationWithNewLocationPack(it)
            }
    }

    /**
     * Flattens all days, so stop i gets pack i-1 even across a day boundary: the first stop of day
     * 2 receives the pack from the last stop of day 1. Fewer packs than stops minus one throws
     * IndexOutOfBoundsException.
     */
    private fun updateLocationWithNewLocationPack(locationPacks : List<DistanceCalculator.TransitTimePack>){
        val flatList = itinDayList.fold(mutableListOf<ItinMainData>()) { acc, list -> acc.addAll(list)
            acc}

        flatList.forEachIndexed{
            index, item ->
            if(index != 0){
                val updateItem = item.observable.blockingFirst()
                updateItem.transitTime = locationPacks[index -1]
                (item.observable as BehaviorSubject<ItinMainChaingData>).onNext(updateItem)
            }
        }

        // Only the current day's starts are recomputed; other days pick up the new packs when
        // setDay selects them.
        updateTimeForCurrentDay(true)
        onMoveChangedSource.onNext(0)
    }

    /**Observables*/
    fun getItinCurrentDayRefresh(): Observable<Int> = itinCurrentDayRefreshSource


    override fun onCleared() {
        super.onCleared()
        // Stops the auto-save chain or timer when the ViewModel is cleared.
        autoSaveDisposable?.dispose()
    }
    /**
     * Each emission of onMoveChangedSource is mapped to whichever day is current at that moment.
     */
    fun getOnMovedChangedObservable(): Observable<List<ItinMainData>> = onMoveChangedSource.map { itinDayList[currentDay] }
    val onItinContentChangeObservable: Observable<Int> get() = itinElementChangedSource
    fun getMapMovementObservable(): Observable<MapMovementClass> = itinMapSource
    fun getItinElementCountObservable(): Observable<ItinElementCountPack> = itinElementCountSource
    fun getItinLocationTimeChangeObservable(): Observable<ItinLocationTimeChange> = itinLocationTimeChangeSource
    /**
     * Asks the map to focus on a single stop.
     */
    fun onLocationClick(data: ItinMainData) {
        itinMapSource.onNext(MapMovementClass(
            MapMovementClass.MAP_ACTION.LOCATION,
            listOf(data)
        ))
    }
    class ItinLocationTimeChange(val day : Int,
                                 val fromPosition : Int,
                                val toPosition : Int)
    class MapMovementClass(val ACTION : MAP_ACTION, val dayList : List<ItinMainData> ){
        enum class MAP_ACTION{
            DAY,
            LOCATION,
            CITY
        }
    }

    /**
     * Index must be valid for the current day; there is no bounds check.
     */
    fun getLocationForCurrentDay(position: Int): ItinMainData {
        return itinDayList[currentDay][position]
    }

    val currentDayItinerary: List<ItinMainData> get() {
        return itinDayList[currentDay]
    }

    /**
     * Use for preview day staying duration.
     * return the changed index and inset index to notify in the fragment.
     * */
    fun previewSetCustomDuration(position: Int, newDuration: Int): PreviewDataInfo {
        // Works on copies of each stop's data with a cloned start Calendar, so the live day is
        // untouched; transit packs and media are shared references.
        val previewDay = arrayListOf<ItinMainDataPreview>()
        var durationChangeValue = 0

        for (previewIndex in itinDayList[currentDay].indices) {
            val data = itinDayList[currentDay][previewIndex].observable.blockingFirst()

            val newData = ItinMainChaingData(
                position = data.position,
                startTime = data.startTime.clone() as Calendar,
                duration = data.duration,
                day = data.day,
                isDraging = data.isDraging,
                transitTime = data.transitTime,
                description = data.description,
                selectedMethod = data.selectedMethod,
                post = data.post,
                displayPosition = data.displayPosition,
                video = data.video,
                images = data.images,
                isStartTimeClash = data.isStartTimeClash
            )

            // Stops after position shift by the change in duration. Example: changing 60 to 90 at
            // position 1 moves every later start 30 minutes later, earlier ones stay.
            if (previewIndex == position) {
                newData.isStartTimeClash = false
                durationChangeValue = newDuration - newData.duration
                newData.duration = newDuration
            }

            if (previewIndex > position) {
                newData.startTime.add(Calendar.MINUTE, durationChangeValue)
            }

            previewDay.add(
                ItinMainDataPreview(
                    location = itinDayList[currentDay][previewIndex].location,
                    itinMainChaingData = newData
                )
            )
        }

        // Reports position and position + 1 as the changed and inserted indices.
        return PreviewDataInfo(
            previewDay,
            position,
            position + 1,
            PreviewDataInfo.PREVIEW_RESULT.DURATION_CHANGE
        )
    }

    /**
     * Copies the current day, then locates newTime among the existing starts to pick a target
     * index before finishPreviewArrival reorders and retimes the copy.
     */
    fun previewSetArrivalTime(position: Int, newTime: Calendar): PreviewDataInfo {

        val previewDay = arrayListOf<ItinMainDataPreview>()
        var previewResult = PreviewDataInfo.PREVIEW_RESULT.GENERAL
        val previewClashList = arrayListOf<Int>()

        for (previewIndex in itinDayList[currentDay].indices) {
            val data = itinDayList[currentDay][previewIndex].observable.blockingFirst()

            val newData = ItinMainChaingData(
                position = data.position,
                startTime = data.startTime.clone() as Calendar,
                duration = data.duration,
                day = data.day,
                isDraging = data.isDraging,
                transitTime = data.transitTime,
                description = data.description,
                selectedMethod = data.selectedMethod,
                post = data.post,
                displayPosition = data.displayPosition,
                video = data.video,
                images = data.images,
                isStartTimeClash = data.isStartTimeClash
            )

            // The edited stop's clash flag is cleared; other stops' clash indices are collected.
            if (previewIndex == position) {
                newData.isStartTimeClash = false
            }
            else{
                if(data.isStartTimeClash){
                    previewClashList.add(previewIndex)
                }
            }

            previewDay.add(
                ItinMainDataPreview(
                    location = itinDayList[currentDay][previewIndex].location,
                    itinMainChaingData = newData
                )
            )
        }

        // targetIndex becomes the number of leading stops starting at or before newTime, the
        // edited stop counted at its old time, and stays at size when none starts later. Example:
        // starts 9:00, 10:00, 11:00 with newTime 10:30 give 2.
        var targetIndex = previewDay.size
        // Number of locations starting no later than the new time
        var countBefore = 0

        for (item in previewDay) {
            if(newTime >= item.itinMainChaingData.startTime){
                countBefore++
                continue
            }
            if(countBefore > 0){
                Log.i("previewSetArrivalTime", "Want moving [${position}|${previewDay[position].location!!.name.parse()}] in between [${countBefore-1}|${previewDay[countBefore-1].location!!.name.parse()}] and [${countBefore}|${previewDay[countBefore].location!!.name.parse()}]")
            }else{
                Log.i("previewSetArrivalTime", "Move [${position}|${previewDay[position].location!!.name.parse()}] before [${countBefore}|${previewDay[countBefore].location!!.name.parse()}]")
            }
            targetIndex = countBefore
            break
        }

        when{
            // Earlier than every location
            targetIndex == 0 -> {
                // No return here: this case reaches the final call with previewDayIndex 1.
                previewResult = PreviewDataInfo.PREVIEW_RESULT.GENERAL
            }

            // Between two locations
            targetIndex > 0 && targetIndex < previewDay.size -> {

                // Minutes between newTime and the start of the stop just before the slot.
                val diffInMinute = TimeUnit.MILLISECONDS.toMinutes(previewDay[targetIndex-1].itinMainChaingData.startTime.timeInMillis - newTime.timeInMillis).absoluteValue

                //Less than 15mins from the location upper part
                //Moves backward one more position
                val previewDayIndex : Int
                // Within 15 minutes of that start, the target moves one slot earlier. Example:
                // starts 9:00, 10:00, 11:00 with newTime 10:10 give target 2, diff 10, so target
                // becomes 1.
                if(diffInMinute <= 15){
                    previewResult = PreviewDataInfo.PREVIEW_RESULT.LESS_DURATION
                    Log.i("previewSetArrivalTime", "diffInMinute: $diffInMinute, move backward one more step")

                    targetIndex -= 1

                    //If the targetIndex is already first: back to original
                    if(targetIndex == 0){
                        previewResult = PreviewDataInfo.PREVIEW_RESULT.GENERAL
                        previewDayIndex = 1
                    }else{
                        //If bypassing the old place then minus 2; otherwise minus 1
                        previewDayIndex = if(position < targetIndex) targetIndex-2 else targetIndex-1
                    }
                }
                else{
                    previewResult = PreviewDataInfo.PREVIEW_RESULT.LESS_DURATION

                    // previewDayIndex is two before the target when the edited stop sits before
                    // the slot, one before otherwise.
                    previewDayIndex = if(position < targetIndex) targetIndex-2 else targetIndex-1
                }
                if(targetIndex > 0){
                    Log.i("previewSetArrivalTime", "Move [${position}|${previewDay[position].location!!.name.parse()}] in between [${targetIndex-1}|${previewDay[targetIndex-1].location!!.name.parse()}] and [${targetIndex}|${previewDay[targetIndex].location!!.name.parse()}]")
                }else{
                    Log.i("previewSetArrivalTime", "Move [${position}|${previewDay[position].location!!.name.parse()}] before [${targetIndex}|${previewDay[targetIndex].location!!.name.parse()}]")
                }
                return finishPreviewArrival(previewDay, previewClashList, position, targetIndex, previewDayIndex, newTime, previewResult)
            }

            // Later than every location
            else -> {
                previewResult = PreviewDataInfo.PREVIEW_RESULT.GENERAL
                // Later than every start: target is the list size and previewDayIndex is the
                // second-to-last index.
                return finishPreviewArrival(previewDay, previewClashList, position, targetIndex, previewDay.size-2, newTime, previewResult)
            }
        }
        // Reached only when targetIndex is 0.
        return finishPreviewArrival(previewDay, previewClashList, position, targetIndex, 1, newTime, previewResult)
    }


    /**
     * previewDay: The current day snapshot.
     * position: Original from
     * targetIndex: Target position for the dragged location
     * newTime: Calculated current time for the dragged location
     */
    private fun finishPreviewArrival(previewDay: ArrayList<ItinMainDataPreview>, previewClashList : ArrayList<Int>, position: Int, targetIndexOri: Int, previewDayIndexOri: Int, newTime: Calendar, previewResultOri: PreviewDataInfo.PREVIEW_RESULT): PreviewDataInfo{

        var previewResult = previewResultOri
        var previewDayIndex = previewDayIndexOri
        var targetIndex = targetIndexOri

        Log.i("previewSetArrivalTime", "targetIndex: $targetIndex")
        // When the target is the stop's own slot or the one after it, the order stays and the else
        // branch shifts times instead.
        if(position != targetIndex && position != targetIndex-1){
            val movingItem = previewDay[position]
            movingItem.itinMainChaingData.isStartTimeClash = false

            previewClashList.firstOrNull { it == position }?.let {
                previewClashList.remove(it)
            }
            // Moving earlier removes then inserts; moving later inserts first while the original
            // still sits at position, then removes it, so the stop ends at targetIndex-1.
            if(position > targetIndex){
                previewDay.removeAt(position)
                previewDay.add(targetIndex, movingItem)
            }else{
                previewDay.add(targetIndex, movingItem)
                previewDay.removeAt(position)
            }

            //Moving later in the day: the dragged location now sits at targetIndex-1
            if(position < targetIndex){
                // Example: moving index 1 of five to target 4 leaves it at index 3 with newTime as
                // its start.
                previewDay[targetIndex-1].itinMainChaingData.startTime = newTime.clone() as Calendar
                Log.i("previewSetArrivalTime", "Location move forward")

                //Set the new duration to position-1(the one before the dragged location)
                if(position > 0){
                    val transitTimePack1 = DistanceCalculator.getTransitTimePack(
                        previewDay[position].location!!,
                        previewDay[position - 1].location!!
                    )
                    previewDay[position].itinMainChaingData.transitTime = transitTimePack1

                    val duration1 = TimeUnit.MILLISECONDS.toMinutes(previewDay[position].itinMainChaingData.startTime.timeInMillis - previewDay[position -1].itinMainChaingData.startTime.timeInMillis).toInt()-previewDay[position].itinMainChaingData.selectedTransitTime
                    Log.i("previewSetArrivalTime", "Change [position-1] duration to: [$duration1]")
                    if(duration1 < 1){
                        previewDay[position -1].itinMainChaingData.isStartTimeClash = true
                        previewDayIndex = position - 1
                        previewResult = PreviewDataInfo.PREVIEW_RESULT.TIME_CLASH
                        Log.i("previewSetArrivalTime", "Show exclamation mark in previewDay[${position-1}]")
                    }else{
                        previewDay[position -1].itinMainChaingData.duration = duration1
                    }
                }

                //Set the new duration to targetIndex-2(the one before the dragged location)
                if(targetIndex-1 > 0){
                    val transitTimePack2 = DistanceCalculator.getTransitTimePack(
                        previewDay[targetIndex-1].location!!,
                        previewDay[targetIndex - 2].location!!
                    )
                    previewDay[targetIndex-1].itinMainChaingData.transitTime = transitTimePack2

                    val duration2 = TimeUnit.MILLISECONDS.toMinutes(previewDay[targetIndex-1].itinMainChaingData.startTime.timeInMillis - previewDay[targetIndex-2].itinMainChaingData.startTime.timeInMillis).toInt()-previewDay[targetIndex-1].itinMainChaingData.selectedTransitTime
                    Log.i("previewSetArrivalTime", "Change [targetIndex-1] duration to: [$duration2]")
                    if(duration2 < 1){
                        previewDay[targetIndex-2].itinMainChaingData.isStartTimeClash = true
                        Log.i("previewSetArrivalTime", "Show exclamation mark in previewDay[${targetIndex-2}]")
                    }else{
                        previewDay[targetIndex -2].itinMainChaingData.duration = duration2
                    }

                }

                //Change others accordingly
                if(targetIndex < previewDay.size){
                    for (i in targetIndex until previewDay.size) {
                        //The preLocation startTime and tation is changed
                        val preLocation = previewDay[i-1].itinMainChaingData
                        val curLocation = previewDay[i].itinMainChaingData

                        curLocation.transitTime = DistanceCalculator.getTransitTimePack(
                            previewDay[i].location!!,
                            previewDay[i - 1].location!!
                        )

                        curLocation.startTime = preLocation.startTime.clone() as Calendar
                        curLocation.startTime.add(Calendar.MINUTE, preLocation.duration)
                        curLocation.startTime.add(Calendar.MINUTE, curLocation.selectedTransitTime)
                    }
                }

                // The reported target is the moved stop's actual index.
                targetIndex -= 1
            }

            //Moving earlier in the day: the dragged location now sits at targetIndex
            else{
                // Moving earlier: the stop now sits at targetIndex; only its predecessor's
                // duration is refit, and everything after, including its old neighbours, is
                // chained.
                previewDay[targetIndex].itinMainChaingData.startTime = newTime.clone() as Calendar
                Log.i("previewSetArrivalTime", "Location move backward")

                //Set the new duration to targetIndex-1(the one before the dragged location)
                if(targetIndex > 0){
                    val transitTimePack = DistanceCalculator.getTransitTimePack(
                        previewDay[targetIndex].location!!,
                        previewDay[targetIndex - 1].location!!
                    )
                    previewDay[targetIndex].itinMainChaingData.transitTime = transitTimePack

                    val duration = TimeUnit.MILLISECONDS.toMinutes(previewDay[targetIndex].itinMainChaingData.startTime.timeInMillis - previewDay[targetIndex-1].itinMainChaingData.startTime.timeInMillis).toInt()-previewDay[targetIndex].itinMainChaingData.selectedTransitTime
                    Log.i("previewSetArrivalTime", "Change [targetIndex-1] duration to: [$duration]")
                    if(duration < 1){
                        previewDay[targetIndex-1].itinMainChaingData.isStartTimeClash = true
                        previewResult = PreviewDataInfo.PREVIEW_RESULT.TIME_CLASH
                        Log.i("previewSetArrivalTime", "Show exclamation mark in previewDay[${targetIndex-1}]")
                        previewDayIndex = targetIndex - 1
                    }else{
                        previewDay[targetIndex-1].itinMainChaingData.duration = duration
                    }
                }

                //Change others accordingly
                if(targetIndex+1 < previewDay.size){
                    for (i in (targetIndex + 1) until previewDay.size) {
                        //The preLocation startTime and tation is changed
                        val preLocation = previewDay[i-1].itinMainChaingData
                        val curLocation = previewDay[i].itinMainChaingData

                        curLocation.transitTime = DistanceCalculator.getTransitTimePack(
                            previewDay[i].location!!,
                            previewDay[i - 1].location!!
                        )

                        curLocation.startTime = preLocation.startTime.clone() as Calendar
                        curLocation.startTime.add(Calendar.MINUTE, preLocation.duration)
                        curLocation.startTime.add(Calendar.MINUTE, curLocation.selectedTransitTime)
                    }
                }
            }

        }
        else{
            // Order unchanged: the predecessor's duration absorbs the difference and this stop and
            // all later starts shift by it. Example: a stop at 10:00 set to 10:20 adds 20 to the
            // previous duration and 20 minutes to each start from position on. At index 0 nothing
            // absorbs it and only the shift happens.
            previewDayIndex = position - 1
            targetIndex = position

            val duration = TimeUnit.MILLISECONDS.toMinutes(newTime.timeInMillis - previewDay[position].itinMainChaingData.startTime.timeInMillis).toInt()
            if(targetIndex == 0){
                previewResult = PreviewDataInfo.PREVIEW_RESULT.GENERAL
                previewDayIndex = 1
            }
            else{
                previewResult = if(duration > 0){
                    PreviewDataInfo.PREVIEW_RESULT.MORE_DURATION
                } else{
                    PreviewDataInfo.PREVIEW_RESULT.LESS_DURATION
                }
            }
            //Change the duration of the one before the target.
            if(position > 0){
                previewDay[position-1].itinMainChaingData.duration = previewDay[position-1].itinMainChaingData.duration + duration
            }

            //Change the startTime after target
            for (newPosition in position until previewDay.size) {
                previewDay[newPosition].itinMainChaingData.startTime.add(Calendar.MINUTE, duration)
            }
        }

        logPreviewDetaForDevelopment(previewDay)

        return PreviewDataInfo(previewDay, targetIndex, previewDayIndex, previewResult)
    }
    /**
     * Logs each start as hour, minute and AM/PM next to the stop's name.
     */
    private fun logPreviewDetaForDevelopment(previewDay: ArrayList<ItinMainDataPreview>){
        Log.i("previewSetArrivalTime", "^^^^^^^^^^^^^^^^^^^^^^^")
        val formatter = SimpleDateFormat("h:mm a")
        previewDay.forEach{
            val timeStr = formatter.format(it.itinMainChaingData.startTime.time)
            Log.i("previewSetArrivalTime", timeStr +" | "+ it.location!!.name.parse())
        }
        Log.i("previewSetArrivalTime", "vvvvvvvvvvvvvvvvvvvvvvv")
        Log.i("previewSetArrivalTime", "--------------------------")
    }

    /**
     * Use for setting the arrivalTime of currentDay.
     * position: clicked location position from previewDay.
     * targetIndex: targetIndex(can drag to the last place) calculated before coming to setArrivalTime.
     * Set the new order to originDay
     * */
    fun setArrivalTime(itinMainDataPreview: List<ItinMainDataPreview>, position: Int, targetIndex: Int) {

        // Replaces the current day with new items that hold the preview data objects themselves;
        // no position or time recalculation runs, and position and targetIndex are only forwarded
        // in the time-change event.
        itinDayList[currentDay].clear()

        for (previewIndex in itinMainDataPreview.indices) {

            itinDayList[currentDay].add(
                ItinMainData(
                    itinMainDataPreview[previewIndex].location,
                    BehaviorSubject.createDefault(itinMainDataPreview[previewIndex].itinMainChaingData)
                )
            )
        }

        itinLocationTimeChangeSource.onNext(
            ItinLocationTimeChange(
                currentDay, position, targetIndex
            )
        )

        itinMapSource.onNext(MapMovementClass(MapMovementClass.MAP_ACTION.DAY, itinDayList[currentDay]))
        onMoveChangedSource.onNext(0)

        markItinDirty()
    }

    /**
     * Sets the staying duration of a location in the current day.
     * */
    fun setStayingTime(position: Int, minutes: Int) {
        //set time;
        val data = itinDayList[currentDay][position].observable.blockingFirst()

        data.isStartTimeClash = false//Manual change remove the alert symbole
        // Later starts are rebuilt from the new duration with stored transit, except after stops
        // still flagged as clashing.
        data.duration = minutes


        (itinDayList[currentDay][position].observable as BehaviorSubject<ItinMainChaingData>).onNext(data)

        //update time;
        updateTimeForCurrentDay(true)
        itinCurrentDayRefreshSource.onNext(0)

        markItinDirty()
    }

    /**
     * Makes each day's hotel match the map: a day without a key loses a hotel found last or just
     * before a final airport; a day with a key gets its hotel swapped in place or a new 30-minute
     * hotel added.
     */
    fun setHotelMap(hotelMap: Map<Int, DataLocation>) {

        itinDayList.forEachIndexed { index, dayItinerary ->

            val dayHasHotel = hotelMap.containsKey(index)


            if(! dayHasHotel){

                // Removes a hotel sitting just before a final airport, then any hotel that is now
                // last; the airport itself is never removed.
                if(Checker
                        .isAirport(dayItinerary.lastOrNull()?.location)){
                    if(dayItinerary.getOrNull(dayItinerary.lastIndex - 1)?.location?.let {
                            Checker.isHotel(it) } == true ) {
                            dayItinerary.removeAt(dayItinerary.lastIndex -1)
                    }

                }

                if(Checker.isHotel(dayItinerary.lastOrNull()?.location)) {
                    dayItinerary.removeAt(dayItinerary.lastIndex)
                }
            }

            if(dayHasHotel){
                if( Checker
                        .isHotel(dayItinerary.lastOrNull()?.location)){
                    // Swapping only changes the location; the item's timing data is kept.
                    dayItinerary.last().location = hotelMap[index]!!
                }else {
                    if (Checker
                            .isHotel(dayItinerary.getOrNull(dayItinerary.lastIndex - 1)?.location)) {

                        dayItinerary[dayItinerary.lastIndex - 1].location = hotelMap[index]!!
                    } else {
                        // Starts at the current moment; the forced setDay below recomputes it from
                        // its predecessor only for the current day.
                        val arrivalTime = Calendar.getInstance()

                        val transitTimePack = if (dayItinerary.isEmpty()) {
                            null
                        } else {
                            DistanceCalculator.getTransitTimePack(
                                hotelMap[index]!!,
                                dayItinerary.last().location!!
                            )
                        }
                        val hotelItemData = ItinMainData(
                            hotelMap[index]!!,
                            BehaviorSubject.createDefault(
                                ItinMainChaingData(
                                    day = index,
                                    startTime = arrivalTime,
                                    duration = 30,
                                    position = dayItinerary.lastIndex + 1,
                                    isDraging = false,
                                    transitTime = transitTimePack

                                )
                            )
                        )

                        // On the last day the new hotel goes before the departure airport; on
                        // other days an airport at the end stays before it.
                        if(Checker.isAirport(dayItinerary.lastOrNull()?.location)) {

                            if (index == itinDayList.lastIndex) {
                                dayItinerary.add(dayItinerary.lastIndex, hotelItemData)
                            } else {
                                dayItinerary.add(hotelItemData)
                            }
                        }else{
                            dayItinerary.add(hotelItemData)
                        }
                    }
                }
            }
        }


        // Forced so the current day's positions, times and counts refresh after the edits.
        setDay(currentDay, true)

        airportHotelChangeSource.onNext(0)

        markItinDirty()
    }


    /**
     * A non-airport is logged but still inserted at the front of day 0. An existing arrival
     * airport is swapped in place only when the new location is an airport too; otherwise a new
     * 30-minute stop at 9:30 today is inserted. Null removes a leading airport if present.
     */
    fun setArrivalAirport(location: DataLocation?) {
       if(location != null){

           if(!Checker.isAirport(location)) Log.e(LOG_TAG, "not a airport")

           val data = itinDayList.firstOrNull()?.firstOrNull()

           if(Checker.isAirport(location)  && data != null && Checker.isAirport(data.location)){
               data.location = location
           }else{
               val arrivalTime = Calendar.getInstance().apply {
                   this.set(Calendar.HOUR_OF_DAY, 9)
                   this.set(Calendar.MINUTE, 30)
               }
               itinDayList.firstOrNull()?.add(0, ItinMainData(location, BehaviorSubject.createDefault(
                   ItinMainChaingData(0, arrivalTime, 30, 0, false, null)
               )))



               // Recomputes the current day with fresh transit, which is day 0 only when that day
               // is selected.
               updateTimeForCurrentDay(false)            }


       }else{

           val data = itinDayList.firstOrNull()?.firstOrNull()

           if(data != null && Checker.isAirport(data.location) ) {
               itinDayList.firstOrNull()?.removeAt(0)
           }
       }

        airportHotelChangeSource.onNext(1)

        setDay(currentDay, true)

        markItinDirty()
    }
    /**
     * Mirrors setArrivalAirport at the end of the last day: a swap in place, an appended 30-minute
     * stop starting now, or removal of a final airport when null.
     */
    fun setDepartureAirport(location: DataLocation?) {
        if(location != null){

            if(!Checker.isAirport(location)) Log.e(LOG_TAG, "not a airport")

            val data = itinDayList.lastOrNull()?.lastOrNull()

            if(Checker.isAirport(location)  && data != null && Checker.isAirport(data.location)){
                data.location = location

            }else {
                val arrivalTime = Calendar.getInstance()

                itinDayList.lastOrNull()?.add(
                    ItinMainData(location, BehaviorSubject.createDefault(
                        ItinMainChaingData(0, arrivalTime, 30, 0, false, null)
                    )))


                updateTimeForCurrentDay(false)
            }

        }else{

            val data = itinDayList.lastOrNull()?.lastOrNull()

            if(data != null && Checker.isAirport(data.location) ) {
                itinDayList.lastOrNull()?.removeAt(itinDayList.lastOrNull()?.lastIndex!!)
            }
        }

        airportHotelChangeSource.onNext(2)

        setDay(currentDay, true)

        markItinDirty()
    }
    /** Use for the the freash view controller hotel fragment to remove and add hotel*/
    fun getAirportHotelChangeSource() : Observable<Int> {
        return airportHotelChangeSource
    }


    /**
     * Creates the itinerary when new, else posts an update, and tracks status through the stream.
     * For a create, the first doOnNext also records the id and clears isNew, and the second
     * doOnNext then runs too, so a SUCCESS applies martItinClean twice. Nothing runs until
     * subscribed.
     */
    fun saveItin() : Observable<Resource<DataUserItin>> {

        val saveObservable = if(isNew) ItinRepository.createItinerary(itinMetaPack, itinDayList, savedLocationsList)
            .doOnNext{
                when(it.status){
                    Resource.Companion.Status.SUCCESS -> {
                        // A SUCCESS without data throws NullPointerException here.
                        martItinClean(it.data!!)
                        this.isNew = false
                        this.itinId = it.data!!.id
                    }
                    Resource.Companion.Status.LOADING -> martItinSaving()
                    Resource.Companion.Status.ERROR -> markItinDirty()
                    else -> {
                    }
                }
            }
        else ItinRepository.postUpdateRequest(itinId, itinMetaPack, itinDayList, savedLocationsList)

        return saveObservable
            .doOnNext{
                when(it.status){
                    Resource.Companion.Status.SUCCESS -> martItinClean(it.data!!)
                    Resource.Companion.Status.LOADING -> martItinSaving()
                    Resource.Companion.Status.ERROR -> markItinDirty()
                    else -> {
                    }
            }
        }
    }


    /**Itin Meta section***/

    val itinMetaPack: ItinMetaPack
        get() {
            // blockingFirst on a BehaviorSubject returns its latest value at once, or waits for
            // one when no init has emitted yet.
            return itinMetaSource.blockingFirst()
        }

    val itinMetaPackObsevable : Observable<ItinMetaPack>
        get() = itinMetaSource
    /**
     * Mutates the shared pack and re-emits it, then markItinDirty emits the same instance a second
     * time.
     */
    fun setItinName(name : String) {
        itinMetaSource.blockingFirst().apply {
            this.name = name
        }.let {
            itinMetaSource.onNext(it)
        }

        markItinDirty()
    }


    fun setLocationDescription(position: Int, description: String) {
        setLocationDescription(currentDay, position, description)
    }

    /**
     * Emits the same mutated data object, so the row for that stop redraws even when the day is
     * not current.
     */
    fun setLocationDescription(day: Int,position: Int, description: String) {

        itinDayList[day][position].observable.blockingFirst().apply {
            this.description = description
        }.let {
            (itinDayList[day][position].observable as BehaviorSubject<ItinMainChaingData>).onNext(it)
        }
        markItinDirty()
    }
    fun setCost(cost: Int) {
        itinMetaSource.blockingFirst().apply {
            this.cost = cost.toFloat()
        }.let {
            itinMetaSource.onNext(it)
        }

        markItinDirty()
    }

    fun setDescription(description: String) {
        itinMetaSource.blockingFirst().apply {
            this.description = description
        }.let {
            itinMetaSource.onNext(it)
        }
        markItinDirty()
    }

    /**
     * An itinerary never saved has no server copy, so deletion succeeds at once without a request.
     */
    fun deleteItin() : Observable<Resource<Any>> {

        if(itinId == -1) {
            return Observable.just(Resource.success(1))
        }else{
            return ItinRepository.deleteItinerary(itinId)
        }

    }
    fun setLocationPost(day: Int, position: Int, dataPost: DataPost?) {
        itinDayList[day][position].observable.blockingFirst().apply {
            this.post = dataPost
        }.let {
            (itinDayList[day][position].observable as BehaviorSubject<ItinMainChaingData>).onNext(it)
        }
        markItinDirty()
    }

    fun setLocationVideo(day: Int, position: Int, video: DataVideo?) {
        itinDayList[day][position].observable.blockingFirst().apply {
            this.video = video
        }.let {
            (itinDayList[day][position].observable as BehaviorSubject<ItinMainChaingData>).onNext(it)
        }
        markItinDirty()
    }

    fun setLocationImages(day: Int, position: Int, images: List<DataFile>?) {
        itinDayList[day][position].observable.blockingFirst().apply {
            this.images = images
        }.let {
            (itinDayList[day][position].observable as BehaviorSubject<ItinMainChaingData>).onNext(it)
        }
        markItinDirty()
    }

    fun setItinImages(images: List<DataFile>?) {
        itinMetaSource.blockingFirst().apply {
            this.images = images
        }.let {
            itinMetaSource.onNext(it)
        }
        markItinDirty()
    }

    fun setItinVideo(video: DataVideo?) {
        itinMetaSource.blockingFirst().apply {
            this.video = video
        }.let {
            itinMetaSource.onNext(it)
        }

        markItinDirty()
    }

    fun setItinPost(post: DataPost?) {
        itinMetaSource.blockingFirst().apply {
            this.post = post
        }.let{
            itinMetaSource.onNext(it)
        }

        markItinDirty()
    }

    /**
     * Edits call this so the status reads NOT_SAVED until the next save succeeds.
     */
    private fun markItinDirty () {
        itinMetaSource.blockingFirst().apply{
            this.status = ITIN_STATE.NOT_SAVED
        }.let {
            itinMetaSource.onNext(it)
        }
    }



    /**
     * While SAVING, the auto-save tick skips starting another save.
     */
    private fun martItinSaving() {
        itinMetaSource.blockingFirst().apply {
            this.status = ITIN_STATE.SAVING
        }.let {
            itinMetaSource.onNext(it)
        }
    }
    /**
     * Copies the server-computed percentages and cover image back into the pack along with the
     * SAVED status.
     */
    private fun martItinClean(savedItin: DataUserItin) {
        itinMetaSource.blockingFirst().apply {
            this.status = ITIN_STATE.SAVED

            this.percentagePack = ItinPercentagePack.build(
                shopping = savedItin.shoppingPercent,
                eating = savedItin.resturantPercent,
                nightlife = savedItin.nightLifePercent,
                transport = savedItin.transportPercent,
                attraction = savedItin.attractionPercent
            )

            this.coverImage = savedItin.cover_image
        }.let {
            itinMetaSource.onNext(it)
        }
    }

    fun setSaveTime(date: Date?) {
        saveTime = date
    }

    fun getSaveTime() : Date?{
        return saveTime
    }

    /**
     * Null selects every day, otherwise only the given one. Each selected day is made current with
     * a forced setDay, then every stop gets the method, with a time recomputation and dirty mark
     * per stop; the last selected day stays current afterwards.
     */
    fun setTransitMode(day: Int?, arrangeTransitMethod: ItinMainChaingData.TRANSIT_METHOD) {
        itinDayList.forEachIndexed { index, value ->
            if(day == null || day == index) {
                setDay(index, true)

                value.forEachIndexed { index, _ ->
                    setCurrentDayTransitMode(index, arrangeTransitMethod)
                }
            }
        }
    }


    /**
     * Returns the last index, or one less when the day ends with a hotel. Example: [A, B, hotel]
     * and [A, B] both give 1; a day holding only a hotel gives -1.
     */
    fun findBestPositionForLocation(location: DataLocation): Int {
        val list = itinDayList[currentDay]

        if(list.isEmpty()) return 0

        if(Checker.isHotel(list.lastOrNull()?.location)) {
            return list.lastIndex -1
        }

        return list.lastIndex

    }

    /** Hint text section*/

    fun getHintTextObservable() : Observable<String> = hintTextSource

    fun newHintText(hint: String){
        hintTextSource.onNext(hint)
    }

    /**Saved Location list*/

    fun removeSavedLocation(location: DataLocation) {
        // Removes only the first entry with the same location_id, and emits the list even when
        // nothing matched.
        for ( index in 0 until savedLocationsList.size) {
            if (savedLocationsList[index].location_id == location.location_id) {
                savedLocationsList.removeAt(index)
                break
            }

        }
        savedLocationListSource.onNext(savedLocationsList)
    }



    /**
     * Both editing flags are passed straight to ItinRepository with the given id rather than the
     * stored itinId.
     */
    fun setItineraryIsEditing(itinId: Int) = ItinRepository.setItineraryIsEditing(itinId)

    fun setItineraryNotEditing(itinId: Int) = ItinRepository.setItineraryNotEditing(itinId)





}
