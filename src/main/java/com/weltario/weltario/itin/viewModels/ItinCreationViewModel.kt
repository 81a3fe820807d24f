/*
 * Holds the draft settings for a new itinerary in a BehaviorSubject and turns them into a
 * generated itinerary. init must run first: it fetches the city's default airport, builds a draft
 * with that airport as both arrival and departure, and emits it. Each setter then reads the latest
 * draft with blockingFirst, changes it in place and re-emits the same object. generateItin sends
 * the current draft to the repository and, on success, publishes the itinerary on a second subject
 * and marks it created.
 */
package com.weltario.weltario.itin.viewModels

import androidx.lifecycle.ViewModel

import com.weltario.weltario.app.ApiResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.itin.data.PersonPack
import com.weltario.weltario.itin.repository.ItinRepository
import com.weltario.weltario.main.data.DataItin
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.ReturnQuery
import com.weltario.weltario.repositories.Resource

import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject

import java.util.Calendar

import org.threeten.bp.Instant
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId

class ItinCreationViewModel: ViewModel(){
    /**
     * Set only by generateItin, to the name passed there, even when generation later fails.
     */
    var itinName = ""
        private set
    private var itinCreated = false

    /**
     * Mutable draft: setters change fields of one shared instance, so observers receive the same
     * reference on every emission.
     */
    data class ItinCreationData(
        var startDate: LocalDate,
        var endDate: LocalDate,
        var person: PersonPack,
        var arravingAirPort: DataLocation?,
        var departureAirport: DataLocation?,
        var hotelMap: MutableMap<Int, DataLocation>,
        var cityId: String,
        var creationMode: ITINERARY_CREATE_MODE = ITINERARY_CREATE_MODE.PINNED_AND_FILL
    )

    enum class ITINERARY_CREATE_MODE{
        PINNED_AND_FILL, FILL, PINNED, EMPTY
    }

    private var cityId: String = ""

    /**
     * Empty until init succeeds, so every blockingFirst caller blocks until that first emission.
     */
    private val itinCreationDataSource: BehaviorSubject<ItinCreationData> = BehaviorSubject.create()
    private val newItinSubject: BehaviorSubject<DataItin> = BehaviorSubject.create()

    fun isItinCreated(): Boolean {
        return itinCreated
    }

    /**
     * Backed by a BehaviorSubject, so late subscribers still get the most recently generated
     * itinerary.
     */
    fun getNewItinObservable(): Observable<DataItin> {
        return newItinSubject
    }

    fun init(cityId: String): Observable<Resource<ItinCreationData>> {
        this.cityId = cityId
        return ItinRepository.getDefaultAirport(cityId)
            .map {
                when(it.status){
                    Resource.Companion.Status.LOADING -> Resource.loading(null)
                    Resource.Companion.Status.SUCCESS -> {
                        // Missing success data gives a null airport, leaving both arrival and
                        // departure unset.
                        val data = buildInitData(it.data?.location)
                        itinCreationDataSource.onNext(data)
                        Resource.success(data)
                    }
                    // A null error message becomes an empty string.
                    Resource.Companion.Status.ERROR -> Resource.error(it.message ?: "", null)
                }
            }
    }

    private fun buildInitData(airport: DataLocation?): ItinCreationData{
        // The default range runs from today to four days later, so a Monday start gives a Friday
        // end.
        val now = LocalDate.now()
        return ItinCreationData(
            now,
            LocalDate.now().plusDays(4L),
            PersonPack.createDefault(),
            airport,
            airport,
            mutableMapOf(),
            cityId
        )
    }

    fun setArrivingAirport(airport: DataLocation){
        val data = itinCreationDataSource.blockingFirst()
        data.arravingAirPort = airport
        pushNewData(data)
    }

    fun setEmptyArrivingAirport(){
        val data = itinCreationDataSource.blockingFirst()
        data.arravingAirPort = null
        pushNewData(data)
    }

    fun setDepartureAirport(airport: DataLocation){
        val data = itinCreationDataSource.blockingFirst()
        data.departureAirport = airport
        pushNewData(data)
    }

    fun setEmptyDepartureAirport(){
        val data = itinCreationDataSource.blockingFirst()
        data.departureAirport = null
        pushNewData(data)
    }

    private fun pushNewData(newData: ItinCreationData){
        itinCreationDataSource.onNext(newData)
    }

    fun setHotelMap(hotelMap: MutableMap<Int, DataLocation>){
        val data = itinCreationDataSource.blockingFirst()
        data.hotelMap = hotelMap
        pushNewData(data)
    }

    fun setPersonPack(p: PersonPack){
        val data = itinCreationDataSource.blockingFirst()
        data.person = p
        pushNewData(data)
    }

    fun setDate(startDate: Calendar, endDate: Calendar){
        val data = itinCreationDataSource.blockingFirst()
        // Converts each Calendar instant to a date in the device's default zone, dropping the time
        // of day.
        data.startDate = Instant.ofEpochMilli(startDate.timeInMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        data.endDate = Instant.ofEpochMilli(endDate.timeInMillis).atZone(ZoneId.systemDefault()).toLocalDate()
        pushNewData(data)
    }

    fun setCreationMethod(method: ITINERARY_CREATE_MODE){
        val data = itinCreationDataSource.blockingFirst()
        data.creationMode = method
        pushNewData(data)
    }

    /**
     * Returns the draft object itself, so changes made through it are not re-emitted to observers.
     */
    val dataSync: ItinCreationData get() {
        return itinCreationDataSource.blockingFirst()
    }

    val dataObservable: Observable<ItinCreationData> get() {
        return itinCreationDataSource
    }

    fun getCityId(): String{
        return cityId
    }

    private fun getPinnedLocation(): Observable<ApiResponse<ReturnQuery<DataLocation>>>{
        return NewWeltarioAPIConnect.connect.getPinnedLocation(0, 100, cityId, true)
    }

    fun generateItin(name: String = ""): Observable<Resource<DataItin>>{
        this.itinName = name
        // Captures the city and draft at call time, before the returned stream is subscribed.
        val cityId = this.cityId
        val creationData = itinCreationDataSource.blockingFirst()

        // Only a success carrying data publishes the itinerary; loading and error items pass
        // through unchanged.
        return ItinRepository.generateInitialItinerary(cityId, creationData).doOnNext{
            val newItin = it.data
            if(it.status == Resource.Companion.Status.SUCCESS && newItin != null){
                newItinSubject.onNext(newItin)
                itinCreated = true
            }
        }
    }
}
