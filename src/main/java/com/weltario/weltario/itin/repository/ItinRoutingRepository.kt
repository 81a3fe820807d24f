/*
 * Computes travel times in minutes between consecutive locations of an itinerary, by car, public
 * transit and on foot. The locations are split into consecutive pairs, and each pair becomes a
 * Distance Matrix URL sent through NewWeltarioAPIConnect.connect.route on the IO scheduler. The
 * replies are put back in pair order and reduced to one minute count per leg. rountLocationPack
 * runs the three modes and joins their results leg by leg into TransitTimePack, while the nested
 * data classes model the JSON reply.
 */
package com.weltario.weltario.itin.repository

import android.util.Log

import com.weltario.weltario.app.ApiSuccessResponse
import com.weltario.weltario.app.NewWeltarioAPIConnect
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.itin.viewModels.DistanceCalculator
import com.weltario.weltario.main.data.DataLocation

import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

import java.net.URLEncoder

object ItinRoutingRepository {

    /**
     * Single.concat subscribes to the modes one after another, so toList yields [drive, transit,
     * walk] in that fixed order, which indices 0, 1 and 2 rely on. For n locations it builds n-1
     * packs, pack k taking the k-th minute value of each mode; three locations give two packs, and
     * each mode's list must hold at least n-1 entries or the indexing throws.
     */
    fun rountLocationPack(locationList: List<DataLocation>): Single<List<DistanceCalculator.TransitTimePack>> {
        return Single.concat(
                routeLocation(locationList, ItinMainChaingData.TRANSIT_METHOD.DRIVE),
                routeLocation(locationList, ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT),
                routeLocation(locationList, ItinMainChaingData.TRANSIT_METHOD.WALK)
        ).toList()
                .map { resultList ->
                    List(locationList.size - 1) {
                        return@List DistanceCalculator.TransitTimePack(
                                resultList[0][it],
                                resultList[1][it],
                                resultList[2][it]
                        )
                    }
                }
    }

    fun routeLocation(list: List<DataLocation>, transitMode: ItinMainChaingData.TRANSIT_METHOD): Single<List<Int>> {
        // Each pair gets its own request on Schedulers.io(), and Observable.merge subscribes to
        // all of them at once, emitting replies in completion order rather than request order. A
        // reply that is not an ApiSuccessResponse fails the cast and errors the whole Single.
        return convertList(list).let { routeList ->
            routeList
                    .mapIndexed { i, it ->
                        return@mapIndexed NewWeltarioAPIConnect.connect.route("google", null, "false", null, convertToGoogleAPI(it, transitMode))
                                .subscribeOn(Schedulers.io())
                                .map { response ->
                                    return@map InternalOrderedData(i, (response as ApiSuccessResponse).body)
                                }
                                .doOnSubscribe {
                                    Log.d("TEST", "subscribe")
                                }

                    }
                    .let { responses ->
                        return@let Observable.merge(responses)
                                .toList()
                                .map { orderedData ->
                                    let {
                                        // Sorting by the pair index restores leg order; if leg 2
                                        // answers before leg 0, leg 0 still comes first.
                                        if (orderedData.size > 1) orderedData.sortedBy { it.order } else orderedData
                                    }
                                            .let {
                                                return@let it.map { it.data }
                                            }
                                            .run {
                                                // Each request has one origin, so each reply holds
                                                // one row and contributes one minute value per leg.
                                                convertGoogleResponse(this)
                                            }
                                }
                    }
        }
    }

    // Splits the locations into chunks of consecutive pairs, each chunk sharing its boundary location with the next.
    private fun convertList(list: List<DataLocation>): List<List<DataLocation>> {
        // [A,B,C,D] becomes [[A,B],[B,C],[C,D]]. A single location gives [[A]] because lastIndex
        // is tested first, and an empty list gives no chunks.
        return mutableListOf<List<DataLocation>>().apply {
            var temp = mutableListOf<DataLocation>()
            list.forEachIndexed { i, dataLocation ->
                if (i == list.lastIndex) {
                    temp.add(dataLocation)
                    this.add(temp)
                } else if (i == 0) {
                    temp.add(dataLocation)
                } else {
                    temp.add(dataLocation)
                    this.add(temp)
                    // The next chunk starts with the current location, making it the origin of the
                    // following pair.
                    temp = mutableListOf(dataLocation)
                }
            }
        }
    }


    // Origins are all locations but the last, destinations all but the first.
    private fun convertToGoogleAPI(list: List<DataLocation>, transitMode: ItinMainChaingData.TRANSIT_METHOD): String {
        val origins = StringBuilder()
        val destination = StringBuilder()

        list.forEachIndexed { i, s ->

            if (i == 0) {
                origins.append("${s.lat},${s.lng}")
            } else if (i == list.lastIndex) {
                // The lastIndex branch is checked before i == 1, so in a two-location chunk the
                // second location is written here, without a leading "|".
                destination.append(if (i == 1) "${s.lat},${s.lng}" else "|${s.lat},${s.lng}")
            } else if (i == 1) {
                destination.append("${s.lat},${s.lng}")
                origins.append("|${s.lat},${s.lng}")
            } else {
                destination.append("|${s.lat},${s.lng}")
                origins.append("|${s.lat},${s.lng}")
            }
        }

        // units=imperial changes only the text fields; the numeric values keep the API's standard
        // units.
        val api = "https://maps.googleapis.com/maps/api/distancematrix/json?units=imperial&origins=${origins}&destinations=${destination}&mode=${
            when (transitMode) {
                ItinMainChaingData.TRANSIT_METHOD.DRIVE -> {
                    "driving"
                }
                ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT -> {
                    "transit"
                }
                ItinMainChaingData.TRANSIT_METHOD.WALK -> {
                    "walking"
                }
            }
        }"
        // The entire URL, including its ://, ? and & separators, is percent-encoded as one string,
        // so those separators become escapes rather than query structure.
        return URLEncoder.encode(api, "UTF-8")
                .also {
                    Log.d("ItinRoutingRepository", "distanceMatrixAPI: $it")
                }
    }


    /**
     * Carries a reply together with the index of its pair so merge order can be undone.
     */
    internal data class InternalOrderedData(
            val order: Int,
            val data: DistanceMatrixResponse
    )

    internal fun convertGoogleResponse(data: List<DistanceMatrixResponse>): List<Int> {
        return mutableListOf<Int>().apply {
            data
                    .forEach { distanceMatrixResponse ->
                        addAll(
                                distanceMatrixResponse.distancematrix.rows.map { rows ->
                                    rows.elements
                                            .firstOrNull()
                                            ?.let {
                                                // The duration in seconds is divided by 60 and
                                                // rounded to the nearest minute: 754 s gives 12.57,
                                                // then 13, and 90 s gives 1.5, then 2; a row with no
                                                // element yields 0.
                                                Math.round((it.duration?.value
                                                        ?: 0).toFloat() / 60f)
                                            } ?: 0
                                }
                        )
                    }
        }
    }

    /**
     * Mirrors the distance-matrix reply, with one row per origin and one element per destination
     * inside each row.
     */
    data class DistanceMatrixResponse(
            val distancematrix: Distancematrix
    ) {
        data class Distancematrix(
                val destination_addresses: List<String>,
                val origin_addresses: List<String>,
                val rows: List<Row>,
                val status: String
        ) {
            data class Row(
                    val elements: List<Element>
            ) {
                data class Element(
                        val distance: Distance,
                        val duration: Duration,
                        val status: String
                ) {
                    /**
                     * value is in seconds, which convertGoogleResponse turns into minutes.
                     */
                    data class Duration(
                            val text: String,
                            val value: Int
                    )

                    /**
                     * value is in metres, whatever the units parameter, and is not read anywhere
                     * in this object.
                     */
                    data class Distance(
                            val text: String,
                            val value: Int
                    )
                }
            }
        }
    }


}
