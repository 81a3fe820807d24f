/*
 * Turns a Gson JSON object into a DataUserItin. The days array is walked by hand into
 * DataUserItinDay entries. Nested objects such as user, city, post and each location are handed
 * back to the Gson context, so whatever adapters that Gson instance holds for those types decide
 * how they parse. Scalar fields are read by key and converted directly, and the two date strings
 * go through ddmmyyyyToCalendar.
 */
package com.weltario.weltario.app

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.weltario.weltario.itin.viewModels.ddmmyyyyToCalendar
import com.weltario.weltario.main.data.DataCity
import com.weltario.weltario.main.data.DataFile
import com.weltario.weltario.main.data.DataItinCloneInfo
import com.weltario.weltario.main.data.DataPost
import com.weltario.weltario.main.data.DataUser
import com.weltario.weltario.main.data.DataUserItin
import com.weltario.weltario.main.data.DataUserItinDay
import com.weltario.weltario.main.data.DataUserItinLocation
import com.weltario.weltario.main.data.DataVideo
import com.weltario.weltario.main.data.ItineraryCollaborate
import com.weltario.weltario.main.data.ItineraryStats
import com.weltario.weltario.shop.Dataclasses.ShopItem
import java.lang.reflect.Type

/**
 * Holds no fields, so a single instance can serve every deserialize call.
 */
class UsetItinAdapter : JsonDeserializer<DataUserItin> {

    /**
     * Builds the days list first, then the result in one constructor call, where
     * internalSavedLocationsList is set to null whatever the JSON holds. Generic targets such as
     * List<DataFile> are passed as anonymous TypeToken subclasses, so the element type survives
     * erasure and Gson builds typed lists.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): DataUserItin {
        // Throws NullPointerException if Gson passes no context. After this line the compiler
        // treats context as non-null, which lets the later deserialize calls go without safe
        // calls.
        context!!
        // A null element throws here, and asJsonObject throws IllegalStateException when given an
        // array or a primitive.
        val jsonObject = json!!.asJsonObject
        // Keeps the order of the days array, and a missing days key, day or locations array
        // throws. For example, {"day":1,"locations":[]} becomes a DataUserItinDay with day 1 and
        // an empty locations list.
        val days = jsonObject["days"].asJsonArray.map {daysobject ->
            DataUserItinDay(
                day = daysobject.asJsonObject["day"].asInt,
                locations = daysobject.asJsonObject.getAsJsonArray("locations").map { locationobject->
                    context.deserialize<DataUserItinLocation>(locationobject, object :
                        TypeToken<DataUserItinLocation>() {}.type)
                }
            )
        }

        // name, itinerary_id and userid have no fallback, so a missing one throws. itinerary_id
        // fills both itinerary_id, as a string, and id, as an integer. Missing counts fall back
        // to 2 adults, 0 children, 0 seniors and 1 editor.
        return DataUserItin(
            name = jsonObject["name"].asString,
            adult = jsonObject["adult"].asIntOrElse(2),
            child = jsonObject["child"].asIntOrElse(0),
            senior = jsonObject["senior"].asIntOrElse(0),
            cloned_from = context.deserialize(jsonObject["cloned_from"], object: TypeToken<DataItinCloneInfo>() {}.type),
            itinerary_id = jsonObject["itinerary_id"].asString,
            userid =  jsonObject["userid"].asInt,
            expenditure = jsonObject["expenditure"].asFloatOrElse(0f),
            user = context.deserialize<DataUser>(jsonObject["user"], object : TypeToken<DataUser>() {}.type),
            post= context.deserialize<DataPost>(jsonObject["post"], object : TypeToken<DataPost>() {}.type),
            post_id= jsonObject["post_id"].asIntOrNull(),
            id= jsonObject["itinerary_id"].asInt,
            transportPercent= jsonObject["transportation_percentage"].asIntOrNull(),
            attractionPercent= jsonObject["attraction_percentage"].asIntOrNull(),
            resturantPercent= jsonObject["restaurant_percentage"].asIntOrNull(),
            shoppingPercent= jsonObject["shopping_percentage"].asIntOrNull(),
            nightLifePercent= jsonObject["nightlife_percentage"].asIntOrNull(),
            departure_Date= jsonObject["departure_date"].asStringOrElse("").ddmmyyyyToCalendar(),
            arrival_date= jsonObject["arrival_date"].asStringOrElse("").ddmmyyyyToCalendar(),
            city_id= jsonObject["city_id"].asStringOrElse(""),
            city= context.deserialize<DataCity>(jsonObject["city"], object : TypeToken<DataCity>() {}.type),
            cover_image=context.deserialize<DataFile>(
                jsonObject.getOrNull("cover_image"),
                object : TypeToken<DataFile>() {}.type
            ),
            video=   context.deserialize<DataVideo>(
                jsonObject.getOrNull("video"),
                object : TypeToken<DataVideo>() {}.type
            ),
            images=   context.deserialize<List<DataFile>>(
                jsonObject.getOrNull("images"),
                object : TypeToken<List<DataFile>>() {}.type
            ),
            item= context.deserialize<ShopItem>(jsonObject["item"], object : TypeToken<ShopItem>() {}.type),
            stats=  context.deserialize<ItineraryStats>(jsonObject["stats"], object : TypeToken<ItineraryStats>() {}.type),
            days = days,
            description = jsonObject["description"].asStringOrElse(""),
            number_of_editor = jsonObject["number_of_editor"].asIntOrElse(1),
            editing_user_id = jsonObject["editing_user_id"].asIntOrNull(),
            itinerary_collaborates= context.deserialize<List<ItineraryCollaborate>>(
                jsonObject.getOrNull("itinerary_collaborates"),
                object : TypeToken<List<ItineraryCollaborate>>() {}.type
            ),
            internalSavedLocationsList = null,
            )
    }
}
