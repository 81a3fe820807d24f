/*
 * Holds one map location as a clusterable item, with an optional badge number and an itinerary
 * flag, and places it at the location's latitude and longitude.
 */
package com.weltario.weltario.map.RevampMap.BaiduMap

import com.baidu.mapapi.model.LatLng
import com.weltario.weltario.main.data.DataLocation
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterItem

data class BdMapLocationMarker(val location : DataLocation,
                          val markerBadgeNumer : Int ?=null,
                          val isItinMarker : Boolean
                          ) : ClusterItem{
    override fun getPosition() = LatLng(location.lat,location.lng)
}
