/*
 * Deserializes an itinerary stop from one JSON object. The base location is read from the whole
 * object, and itinerary fields are read from named keys. Durations, description and arrival time
 * fall back to defaults when Gson yields null. Travel mode defaults to driving, and any unknown
 * mode aborts parsing. Post, post id, images, video and custom description stay null when absent.
 */
package com.weltario.weltario.app

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.itin.data.ItinArrivalTimeData
import com.weltario.weltario.itin.data.ItinDurationData
import com.weltario.weltario.itin.data.ItinMainChaingData
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUserItinLocation
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.data.MultipleLanguage
import java.lang.reflect.Type

class DataUserItinLocationAdapter : JsonDeserializer<DataUserItinLocation> {

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): DataUserItinLocation {
        val jsonObject: JsonObject = json!!.asJsonObject
        // The same object is parsed twice, once whole as DataLocation and then field by field
        // below, so location keys and itinerary keys sit at one level.
        val dataLocation: DataLocation = context!!.deserialize(jsonObject, object : TypeToken<DataLocation>() {}.type)
        // A missing key gives a null element, which the context deserializes to null, so the zero
        // duration applies.
        val customDuration: ItinDurationData = context.deserialize(jsonObject.get("custom_duration"),
                object : TypeToken<ItinDurationData>() {}.type) ?: ItinDurationData(0)

        val transportationDuration: ItinDurationData = context.deserialize(jsonObject.get("transportation_duration"),
                object : TypeToken<ItinDurationData>() {}.type) ?: ItinDurationData(0)

        // Any mode string other than the three listed, for example "bicycling", throws and fails
        // deserialization of this stop.
        val travelMode: ItinMainChaingData.TRANSIT_METHOD = when(jsonObject.get("travel_mode").asStringOrElse("driving")) {
            "transit" -> ItinMainChaingData.TRANSIT_METHOD.PUBLIC_TRANSIT
            "walking" -> ItinMainChaingData.TRANSIT_METHOD.WALK
            "driving" -> ItinMainChaingData.TRANSIT_METHOD.DRIVE
            else -> {
                throw Exception("unknown travel mode")
            }
        }

        val arrivalTime: ItinArrivalTimeData = context.deserialize(jsonObject.get("arrival_time"),
                object : TypeToken<ItinArrivalTimeData>() {}.type) ?: ItinArrivalTimeData.fromString("00:00")!!

        val customDescription: String? = jsonObject.getOrNull("custom_description")?.asStringOrNull()
        val post: DataPost? = context.deserialize(jsonObject.getOrNull("post"),
                object : TypeToken<DataPost?>() {}.type)

        val postId: Int? = jsonObject.getOrNull("post_id")?.asIntOrNull()

        val description: MultipleLanguage = context.deserialize(jsonObject.get("description"), object : TypeToken<MultipleLanguage>() {}.type)?:
                MultipleLanguage(null, null, null, null)

        // The TypeToken keeps the DataFile element type at runtime, so Gson builds DataFile
        // objects rather than generic maps.
        val image: List<DataFile>? = context.deserialize(jsonObject.getOrNull("images"),
                object : TypeToken<List<DataFile>?>() {}.type)

        val video: DataVideo? = context.deserialize(jsonObject.getOrNull("video"),
                object : TypeToken<DataVideo?>() {}.type)

        val isStartTimeClash: Boolean = context.deserialize(jsonObject.get("is_start_time_clash"),
                object : TypeToken<Boolean>() {}.type)



        // Values are passed by position, so any reordering of the DataUserItinLocation constructor
        // parameters needs the same change here.
        return DataUserItinLocation(
                dataLocation,
                customDuration,
                transportationDuration,
                travelMode,
                arrivalTime,
                customDescription,
                description,
                postId,
                post,
                video,
                image,
                isStartTimeClash
        )
    }
}
