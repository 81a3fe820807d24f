/*
 * Holds one itinerary as a data class with read-only properties: traveller counts, a list of days,
 * arrival and departure Calendars, five nullable percentage fields, and links to city, post,
 * media, shop item, stats and collaborators. Generated equals, hashCode and copy cover every
 * constructor property, nested lists included.
 */
package com.weltario.weltario.main.data

import com.weltario.weltario.shop.Dataclasses.ShopItem

import java.io.Serializable
import java.util.Calendar

/**
 * Java serialization of an instance succeeds only if every non-null nested value, such as DataFile
 * or DataCity, is serializable too; otherwise writing throws NotSerializableException.
 */
data class DataUserItin(val name:String,val adult:Int,val child:Int,val senior:Int,val itinerary_id:String,
                        val userid:Int, val cloned_from: DataItinCloneInfo?, val days:List<DataUserItinDay>,
                        val id:Int, val description:String?, val expenditure:Float?, val cover_image: DataFile?,
                        val user: DataUser?=null, val arrival_date: Calendar?, val post_id: Int?,val post: DataPost?,
                        val transportPercent:Int?,
                        val resturantPercent:Int?,
                        val shoppingPercent:Int?,
                        val nightLifePercent:Int?,
                        val attractionPercent:Int?,val departure_Date: Calendar?,
                        val city_id:String?,
                        val city: DataCity?,
                        val video: DataVideo? = null,
                        val images: List<DataFile>?,
                        val internalSavedLocationsList:List<DataUserItinLocation>?,
                        val item: ShopItem?,
                        val stats:ItineraryStats,
                        val number_of_editor :Int = 1,
                        val editing_user_id : Int? =null,
                        val itinerary_collaborates:List<ItineraryCollaborate>?):Serializable {

}
