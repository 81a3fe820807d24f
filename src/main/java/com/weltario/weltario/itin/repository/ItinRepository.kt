/*
 * Builds itinerary requests from the creation, edit and view screens' data and sends them through
 * NewWeltarioAPIConnect.connect, wrapping each reply as an Observable of Resource. Every request
 * built here puts an extra day at index 0 that holds the saved locations, or nothing for a new
 * itinerary. generateItin, autoReArrange and getItinerary drop that first day from the reply and
 * keep its locations as internalSavedLocationsList. Updates pass through a shared BehaviorSubject,
 * so only the newest pending update reaches the server. The builders for edit-screen data call
 * blockingFirst on each stop's observable, so they block the thread that calls them.
 */
package com.weltario.weltario.itin.repository

import android.util.Log
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.itin.data.DefaultAirport
import com.weltario.weltario.itin.data.ItinArrivalTimeData
import com.weltario.weltario.itin.data.ItinAutoRouteRequest
import com.weltario.weltario.itin.data.ItinCreationRequest
import com.weltario.weltario.itin.data.ItinDurationData
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.data.ItinMainData
import com.weltario.weltario.itin.fragment.AutoArrangeMethodFragment
import com.weltario.weltario.itin.viewModels.EditItinViewModel
import com.weltario.weltario.itin.viewModels.ItinCreationViewModel
import com.weltario.weltario.itin.viewModels.ViewItinViewModel
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.SelfUserRepository
import com.weltario.weltario.repositories.Resource
import com.weltario.weltario.repositories.concatWithResource
import com.weltario.weltario.repositories.doOnResourceSuccess
import com.weltario.weltario.repositories.mapToOther
import com.weltario.weltario.repositories.mapToResource
import com.weltario.weltario.utility.toddmmyyy
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.util.Calendar
import org.threeten.bp.format.DateTimeFormatter
import org.threeten.bp.temporal.ChronoUnit

/**
 * A singleton, so updateRequestSource and the update pipeline are shared by every caller in the
 * process.
 */
object ItinRepository {
    /* api call for itin creation */
    fun generateInitialItinerary(
            cityId: String,
            data: ItinCreationViewModel.ItinCreationData
    ): Observable<Resource<DataItin>> {
        // Picks the request chain for the creation mode. Both pinned modes first fetch up to 100
        // pinned locations for the city and only then send the auto-route request. FILL and EMPTY
        // send it at once with no pinned stops; the modes still differ in the auto_plan_mode
        // chosen by createInitialAutoItineraryRequest.
        fun generateAutoArrangedItinerary(mode: ItinCreationViewModel.ITINERARY_CREATE_MODE): Observable<Resource<DataItin>> {
            return when (mode) {
                ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED_AND_FILL ->
                    getPinndedLocation(100, cityId).concatWithResource{
                        generateItin(createInitialAutoItineraryRequest(data, it.results))
                    }

                ItinCreationViewModel.ITINERARY_CREATE_MODE.FILL ->
                    generateItin(createInitialAutoItineraryRequest(data, listOf()))

                ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED ->
                    getPinndedLocation(100, cityId).concatWithResource {
                        generateItin(createInitialAutoItineraryRequest(data, it.results))
                    }
                ItinCreationViewModel.ITINERARY_CREATE_MODE.EMPTY ->
                    generateItin(createInitialAutoItineraryRequest(data, listOf()))
            }
        }
        // The server reply carries no traveller counts, so they are copied from the form onto the
        // returned itinerary. The form's elderly count becomes senior.
        return generateAutoArrangedItinerary(data.creationMode)
                .mapToOther {
                    it.adult = data.person.adult
                    it.child = data.person.child
                    it.senior = data.person.elderly
                    it
                }
    }

    /**
     * Asks the server to rearrange the itinerary currently being edited. The request is built with
     * is_init set to false, so the server treats it as a change to an existing plan rather than a
     * fresh one.
     */
    fun autoReArrange(
            metaPack: EditItinViewModel.ItinMetaPack,
            dayList: List<List<ItinMainData>>,
            targetDay: Int?,
            method: AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD,
            savedLocationList: List<DataLocation>
    )
            : Observable<Resource<DataItin>> =
            NewWeltarioAPIConnect.connect.autoGenItin(
                    createAutoArrangeRequest(metaPack, dayList, targetDay?.plus(1), method, savedLocationList, false)
            )
                    .mapToResource()
                    .mapToOther {
                        // Same post-processing as generateItin: the server's first day echoes the
                        // saved-locations day and is split off into internalSavedLocationsList.
                        val days = it.days.toMutableList()
                        if (days.size > 0) {
                            days.removeAt(0)
                        }
                        it.copy(
                                days = days,
                                internalSavedLocationsList = it.days[0].locations.toMutableList()
                        )
                    }

    /**
     * Turns the edit screen's state into a create call. arrivalDate, departureDate, name and
     * city_id are required and throw NullPointerException if missing. A missing description is
     * sent as an empty string, and the cost is truncated to a whole number.
     */
    fun createItinerary(
            metaPack: EditItinViewModel.ItinMetaPack,
            dayList: List<List<ItinMainData>>,
            savedLocationList: List<DataLocation>
    ): Observable<Resource<DataUserItin>> = createItinerary(
            metaPack.adult,
            metaPack.arrivalDate ?: throw NullPointerException(),
            metaPack.child,
            dayList = dayList,
            departureDate = metaPack.departureDate
                    ?: throw NullPointerException(),
            description = metaPack.description ?: "",
            name = metaPack.name ?: throw NullPointerException(),
            senior = metaPack.senior,
            expense = metaPack.cost?.toInt(),
            savedLocationList = savedLocationList,
            city_id = metaPack.city_id ?: throw NullPointerException(),
            images = metaPack.images,
            video = metaPack.video
    )

    /**
     * Holds the latest queued update. As a BehaviorSubject it replays that value to each new
     * subscriber, so a caller that subscribes after onNext still receives the request it just
     * pushed.
     */
    private val updateRequestSource = BehaviorSubject.create<UpdateData>()

    /**
     * Pairs the target itinerary id with the request body so both reach switchMap as a single
     * emission.
     */
    private data class UpdateData(
            val itinId: Int,
            val request: ItinCreationRequest
    )

    // Only the latest queued update is sent; switchMap disposes the previous in-flight request.
    private val updateRquestObservable : Observable<Resource<DataUserItin>> =
            updateRequestSource
                    .switchMap {
                        // Logs the location ids of every day, including the saved-locations day at
                        // index 0, as one comma-separated list.
                        Log.e("ItinRepository", "update  day ${it.request.days.map { day ->  day.locations }.flatMap { it }.map { it.location_id }.joinToString(",") }")
                        NewWeltarioAPIConnect.connect.updateItin(
                                it.itinId,
                                it.request
                        )
                                .mapToResource()
                                .doOnSubscribe {
                                    Log.e("ItinRepository", "updateAPI Subscribe")
                                }
                                .doOnDispose {
                                    Log.e("ItinRepository", "updateAPI dispose")
                                }
                    }



    /**
     * Copies a viewed itinerary as a new one. The saved-locations day is sent empty, and success
     * runs the same modifyItin(true) step as any other creation.
     */
    fun cloneItinerary(
            meta: ViewItinViewModel.ItinMetaPack,
            dayList: List<List<ViewItinViewModel.ItinViewData>>
    ): Observable<Resource<DataUserItin>> = createItinerary(createUpdateRequest(meta, dayList, listOf()))

    /**
     * Builds the update body on the calling thread, which blocks on each stop's observable, then
     * queues it and returns the shared pipeline. Calling it again before the previous call
     * finishes replaces that call.
     */
    fun postUpdateRequest(
            itinId: Int,
            metaPack: EditItinViewModel.ItinMetaPack,
            dayList: List<List<ItinMainData>>,
            savedLocationList: List<DataLocation>
    ): Observable<Resource<DataUserItin>> {
        Log.e("ItinRepository", "update request")
        val request = createUpdateRequest(
                metaPack.adult,
                metaPack.arrivalDate ?: throw NullPointerException(),
                metaPack.child, dayList = dayList,
                departureDate = metaPack.departureDate
                        ?: throw NullPointerException(),
                description = metaPack.description ?: "",
                name = metaPack.name ?: throw NullPointerException(),
                senior = metaPack.senior,
                postId = metaPack.post?.post_id ?: -1,
                expense = metaPack.cost?.toInt(),
                savedLocationList = savedLocationList,
                city_id = metaPack.city_id ?: throw NullPointerException(),
                images = metaPack.images,
                video = metaPack.video
        )
        // The value must be pushed before the observable is returned. The subscriber then receives
        // this request through the BehaviorSubject's replay.
        updateRequestSource.onNext(UpdateData(itinId, request))
        return updateRquestObservable
    }

    /**
     * Loads one itinerary and applies the same first-day split as generateItin, so callers see
     * only the real days.
     */
    fun getItinerary(itinId: Int) : Observable<Resource<DataUserItin>> =
            NewWeltarioAPIConnect.connect.getItinery(itinId)
                    .mapToResource()
                    .mapToOther {
                        val days = it.days.toMutableList()
                        if (days.size > 0) {
                            days.removeAt(0)
                        }
                        it.copy(
                                days = days,
                                internalSavedLocationsList = it.days[0].locations.toMutableList()
                        )
                    }

    /**
     * On success only, SelfUserRepository.modifyItin(false) is called. Errors and loading states
     * pass through without it.
     */
    fun deleteItinerary(itinId: Int) : Observable<Resource<Any>> =
            NewWeltarioAPIConnect.connect.deleteITin(itinId)
                    .mapToResource()
                    .doOnResourceSuccess {
                        SelfUserRepository.modifyItin(false)
                    }

    /**
     * A plain fetch of the city's default airport with no post-processing.
     */
    fun getDefaultAirport(cityId: String): Observable<Resource<DefaultAirport>> =
            NewWeltarioAPIConnect.connect.getDefaultAirport(cityId)
                    .mapToResource()


    /**
     * The single path that posts a creation request. On success it calls
     * SelfUserRepository.modifyItin(true), the counterpart of the call made on delete.
     */
    private fun createItinerary(
            request: ItinCreationRequest
    ) : Observable<Resource<DataUserItin>> =
        NewWeltarioAPIConnect.connect.createItin(request)
                .mapToResource()
                .doOnResourceSuccess {
                    SelfUserRepository.modifyItin(true)
                }


    /**
     * Forwards all fields unchanged into createUpdateRequest and posts the result. Building the
     * body blocks on each stop's observable.
     */
    private fun createItinerary(
            adult: Int,
            arrivalDate: Calendar,
            child: Int,
            cloneFrom: Int? = null,
            dayList: List<List<ItinMainData>>,
            departureDate: Calendar,
            description: String = "",
            name: String = "",
            senior: Int = 0,
            postId: Int? = null,
            expense: Int? = null,
            savedLocationList: List<DataLocation>,
            city_id: String,
            images: List<DataFile>?,
            video: DataVideo?
    ) : Observable<Resource<DataUserItin>> {
        val request = createUpdateRequest(
                adult,
                arrivalDate,
                child,
                cloneFrom,
                dayList,
                departureDate,
                description,
                name,
                senior,
                postId,
                expense,
                savedLocationList, city_id, images, video)
        return createItinerary(request)
    }

    /**
     * Requests pinned locations for the city with arguments 0, count and true.
     * generateInitialItinerary always passes 100.
     */
    private fun getPinndedLocation(count: Int, cityId: String)
            : Observable<Resource<ReturnQuery<DataLocation>>> =
            NewWeltarioAPIConnect.connect.getPinnedLocation(
                    0,
                    count,
                    cityId,
                    true
            )
            .mapToResource()


    /**
     * Sends an auto-route request. The reply's first day mirrors the day-0 entry of the request,
     * so it is removed from days and its locations are kept as internalSavedLocationsList. The
     * copy reads it.days, the unmodified list, so index 0 there is still that first day.
     */
    internal fun generateItin(request: ItinAutoRouteRequest)
            : Observable<Resource<DataItin>> =
            NewWeltarioAPIConnect.connect.autoGenItin(request)
                    .mapToResource()
                    .mapToOther {
                        var days = it.days.toMutableList()
                        if (days.size > 0) {
                            days.removeAt(0)
                        }
                        it.copy(
                                days = days,
                                internalSavedLocationsList = it.days[0].locations.toMutableList()
                        )
                    }

    /**
     * Builds the rearrange body from the days being edited. Each saved location goes into day 0
     * with the current time, 30-unit stay and travel durations and driving mode. The user's days
     * follow it in order, which is why autoReArrange shifts targetDay by one.
     */
    private fun createAutoArrangeRequest(
            metaPack: EditItinViewModel.ItinMetaPack,
            dayList: List<List<ItinMainData>>,
            targetDay: Int? = null,
            method: AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD,
            savedLocationList: List<DataLocation>,
            is_init: Boolean = true
    ): ItinAutoRouteRequest {
            val init = ItinAutoRouteRequest.Day(
                savedLocationList.map {
                    ItinAutoRouteRequest.Day.Location(ItinArrivalTimeData(Calendar.getInstance()),
                            ItinDurationData(30), it.location_id, ItinDurationData(30),
                            getRequestTrivalMode(ItinMainChaingData.TRANSIT_METHOD.DRIVE))
                }
            )
        val requestDays = listOf(init) + dayList.map {
            ItinAutoRouteRequest.Day(
                    it.map {
                        // This blocks the calling thread until each item's observable emits, and
                        // location must be non-null.
                        val data = it.observable.blockingFirst()
                        ItinAutoRouteRequest.Day.Location(
                                ItinArrivalTimeData(data.startTime),
                                ItinDurationData(data.duration),
                                it.location!!.location_id,
                                ItinDurationData(data.selectedTransitTime),
                                getRequestTrivalMode(data.selectedMethod)
                        )
                    }
            )
        }
        // Maps the chosen method to the server's auto_plan_mode number. SMART gives 3,
        // SHORTEST_PATH gives 0 and SMART_FILL gives 4.
        val pri = when (method) {
            AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD.SMART -> 3
            AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD.SHORTEST_PATH -> 0
            AutoArrangeMethodFragment.AUTO_ARRANGE_METHOD.SMART_FILL -> 4
        }
        // Dates are formatted with toddmmyyy. A missing arrival or departure date is sent as null
        // rather than failing.
        return ItinAutoRouteRequest(
                arrival_date = metaPack.arrivalDate?.toddmmyyy(),
                auto_plan_mode = pri,
                days = requestDays,
                departure_date = metaPack.departureDate?.toddmmyyy(),
                target_day = targetDay,
                is_init = is_init,
                city_id = metaPack.city_id

        )
    }

    /**
     * Builds the first auto-route request for a new itinerary from the creation form: an empty day
     * 0, then one day per calendar day of the trip, each seeded only with location ids.
     */
    internal fun createInitialAutoItineraryRequest(
            data : ItinCreationViewModel.ItinCreationData,
            pinnedLocations: List<DataLocation>
    ): ItinAutoRouteRequest {
        // Both filling modes ask for plan mode 4, and both non-filling modes ask for 3, whether or
        // not pinned stops are included.
        val pri: Int = when (data.creationMode) {
            ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED_AND_FILL -> 4
            ItinCreationViewModel.ITINERARY_CREATE_MODE.FILL -> 4
            ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED -> 3
            ItinCreationViewModel.ITINERARY_CREATE_MODE.EMPTY -> 3
        }
        val requestDays = mutableListOf<ItinAutoRouteRequest.Day>()

        // The count includes both ends. For example, 1 Mar to 3 Mar gives 2 + 1 = 3 days, so requestDays
        // holds 4 entries with the empty init day. If endDate is a day before startDate, the count
        // is 0 and only the init day is sent.
        val days = ChronoUnit.DAYS.between(
                data.startDate, data.endDate) + 1

        val init = ItinAutoRouteRequest.Day(
                mutableListOf<ItinAutoRouteRequest.Day.Location>()
        )
        requestDays.add(init)

        // For a one-day trip, day 0 is also the last day. It gets the arrival airport, any pinned
        // stops and hotelMap[0], skips the per-day hotel check, then ends with the departure
        // airport.
        for (i in 0 until days) {
            val dayList = mutableListOf<ItinAutoRouteRequest.Day.Location>()
            // The first day starts with the arrival airport, then the pinned locations, then the
            // hotel at index 0, in that order.
            if (i == 0L) {
                if (data.arravingAirPort != null) {
                    dayList.add(ItinAutoRouteRequest.Day.Location(
                            location_id = data.arravingAirPort!!.location_id
                    ))
                }
                if (data.creationMode == ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED ||
                        data.creationMode == ItinCreationViewModel.ITINERARY_CREATE_MODE.PINNED_AND_FILL
                ) {

                    dayList.addAll(
                            pinnedLocations.map {
                                ItinAutoRouteRequest.Day.Location(
                                        location_id = it.location_id
                                )
                            }
                    )
                }
                if (data.hotelMap[0] != null) {
                    dayList.add(
                            ItinAutoRouteRequest.Day.Location(
                                    location_id = data.hotelMap[0]!!.location_id
                            )
                    )
                }
            }
            // For every day except the last, the hotel stored under that day's index is appended
            // after the day's other stops. The last day gets the departure airport instead.
            if (data.hotelMap[i.toInt()] != null && i != days - 1) {
                dayList.add(ItinAutoRouteRequest.Day.Location(
                        location_id = data.hotelMap[i.toInt()]!!.location_id)
                )
            }
            if (i == days - 1 && data.departureAirport != null) {
                dayList.add(
                        ItinAutoRouteRequest.Day.Location(
                                location_id = data.departureAirport!!.location_id
                        )
                )

            }
            requestDays.add(ItinAutoRouteRequest.Day(dayList))
        }

        // Dates are sent in dd-MM-yyyy form. is_init is always true here, unlike in autoReArrange.
        return ItinAutoRouteRequest(
                arrival_date = data.startDate?.format(
                        DateTimeFormatter.ofPattern("dd-MM-yyyy")
                ),
                auto_plan_mode = pri,
                days = requestDays,
                departure_date = data.endDate?.format(
                        DateTimeFormatter.ofPattern("dd-MM-yyyy")
                ),
                is_init = true,
                city_id = data.cityId
        )
    }

    /**
     * Turns edit-screen days into a create or update body. Each stop's current values come from
     * blockingFirst on its observable, so this blocks until every stop has emitted. Stop location
     * must be non-null or the code throws.
     */
    private fun createUpdateRequest(
            adult: Int,
            arrivalDate: Calendar,
            child: Int,
            cloneFrom: Int? = null,
            dayList: List<List<ItinMainData>>,
            departureDate: Calendar,
            description: String = "",
            name: String = "",
            senior: Int = 0,
            postId: Int?,
            expense: Int? = null,
            savedLocationList: List<DataLocation>,
            city_id: String,
            images: List<DataFile>?,
            video: DataVideo?
    ) : ItinCreationRequest {
        val start_date = arrivalDate.toddmmyyy()
        val days = dayList.map {
            ItinCreationRequest.Day(
                    it.map {
                        val data = it.observable.blockingFirst()
                        ItinCreationRequest.Day.Location(
                                arrival_time = ItinArrivalTimeData(data.startTime),
                                custom_description = data.description,
                                custom_duration = ItinDurationData(data.duration),
                                location_id = it.location!!.location_id,
                                post_id = data.post?.post_id ?: -1,
                                transportation_duration = ItinDurationData(data.selectedTransitTime),
                                travel_mode = getRequestTrivalMode(data.selectedMethod),
                                images = data.images,
                                video = data.video,
                                is_start_time_clash = data.isStartTimeClash
                        )
                    }.toMutableList()
            )
        }.toMutableList()
        // The saved-locations day uses the current time, zero durations, an empty description and
        // driving mode for each saved location.
        val init = ItinCreationRequest.Day(
                savedLocationList.map {
                    ItinCreationRequest.Day.Location(ItinArrivalTimeData(Calendar.getInstance()),
                            "", ItinDurationData(0), it.location_id, null, ItinDurationData(0),
                            getRequestTrivalMode(ItinMainChaingData.TRANSIT_METHOD.DRIVE),
                            null, null, false
                    )
                }

        )
        // Inserted at index 0 after the real days are built, so a user's day N ends up at index N
        // + 1.
        days.add(0, init)
        val end_date = departureDate.toddmmyyy()
        return ItinCreationRequest(
                adult,
                start_date,
                child,
                null,
                days,
                end_date,
                description,
                name,
                senior,
                postId,
                expense,
                city_id = city_id,
                images = images,
                video = video
        )
    }

    // locationDataList holds one list of ItinViewData per day
    private fun createUpdateRequest(
            metaPack: ViewItinViewModel.ItinMetaPack,
            locationDataList : List<List<ViewItinViewModel.ItinViewData>>,
            savedLocationList: List<DataLocation>
    ): ItinCreationRequest {
        val adult = metaPack.adult
        // Missing dates, description and name become empty strings. city_id is the only metadata
        // field that throws when missing.
        val start_date = metaPack.arrivalDate?.toddmmyyy() ?: ""
        val child = metaPack.child
        val days = locationDataList.map {
            ItinCreationRequest.Day(
                    it.map {
                        ItinCreationRequest.Day.Location(
                                arrival_time = ItinArrivalTimeData(it.startTime),
                                custom_description = it.custom_description,
                                custom_duration = it.durationData,
                                location_id = it.location.location_id,
                                post_id = it.post?.post_id,
                                transportation_duration = it.transportDuration,
                                travel_mode = getRequestTrivalMode(it.transitMethod),
                                images = it.images,
                                video = it.video,
                                is_start_time_clash = it.is_start_time_clash
                        )
                    }.toMutableList()
            )
        }.toMutableList()
        val init = ItinCreationRequest.Day(
                savedLocationList.map {
                    ItinCreationRequest.Day.Location(
                            arrival_time = ItinArrivalTimeData(Calendar.getInstance()),
                            custom_description = "",
                            custom_duration = ItinDurationData(0),
                            location_id = it.location_id,
                            post_id = null,
                            transportation_duration = ItinDurationData(0),
                            travel_mode = getRequestTrivalMode(ItinMainChaingData.TRANSIT_METHOD.DRIVE),
                            images = null,
                            video = null,
                            is_start_time_clash = false
                    )
                }
        )
        days.add(0, init)
        val end_date = metaPack.departureDate?.toddmmyyy() ?: ""
        val description = metaPack.description ?: ""
        val name = metaPack.name ?: ""
        val senior = metaPack.senior
        // Unlike the edit path, a missing post is sent as null rather than -1.
        val post_id = metaPack.post?.post_id
        val expense = metaPack.cost.toInt()
        val city_id = metaPack.city_id ?: throw kotlin.NullPointerException()
        val images = metaPack.images
        val video = metaPack.video
        // Arguments are positional. The fourth, null, fills the slot that the other builder also
        // leaves null, and the order must match the ItinCreationRequest constructor.
        return ItinCreationRequest(
                adult, start_date, child, null, days, end_date, description, name,
                senior, post_id, expense, city_id, images, video
        )
    }

    /**
     * Converts the app's transit enum into the travel-mode strings placed in every request body.
     * The when is exhaustive, so adding an enum value forces a new branch here.
     */
    private fun getRequestTrivalMode(mode: ItinMainChaingData.TRANSIT_METHOD): String {
        return when (mode) {
            ItinMainChaingData.TRANSIT_METHOD.WALK -> "walking"
            ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> "transit"
            ItinMainChaingData.TRANSIT_METHOD.DRIVE -> "driving"
        }
    }

    /**
     * Marks the itinerary as being edited on the server. Callers pair it with
     * setItineraryNotEditing, and the reply body is not used beyond its Resource state.
     */
    fun setItineraryIsEditing(itinerary_id:Int): Observable<Resource<Any>> =
       NewWeltarioAPIConnect.connect.setItineraryIsEditing(itinerary_id)
               .mapToResource()

    fun setItineraryNotEditing(itinerary_id:Int): Observable<Resource<Any>> =
        NewWeltarioAPIConnect.connect.setItineraryNotEditing(itinerary_id)
                .mapToResource()
}
