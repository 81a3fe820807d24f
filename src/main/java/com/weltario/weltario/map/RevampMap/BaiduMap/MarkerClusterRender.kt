/*
 * Renders suggestion markers on a clustered Baidu map, using the category icon when one is found
 * and otherwise deferring to the default renderer. The low z-index keeps these markers beneath
 * items with higher values, such as itinerary markers.
 */
package com.weltario.weltario.map.RevampMap.BaiduMap

import android.content.Context

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.weltario.weltario.main.data.LocationType
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterManager
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.view.DefaultClusterRenderer

class MarkerClusterRender(context : Context,
                          bdMap: BaiduMap,
                          clusterManager: ClusterManager<BdMapLocationMarker>) :
    DefaultClusterRenderer<BdMapLocationMarker>(context, bdMap, clusterManager) {

    companion object {
        private const val SUGGEST_ITEM_Z_INDEX = 1
        private const val SUGGEST_CLUSTER_Z_INDEX = 0

    }
    override fun onBeforeClusterItemRendered(item: BdMapLocationMarker?, markerOptions: MarkerOptions?) {
        //SET z-index to just above cluster
        markerOptions?.zIndex(SUGGEST_ITEM_Z_INDEX)

        // A null item gives a null category id, which goes to the lookup like any other id. The
        // z-index has already been set before the super call in the fallback branch.
        val imgID = LocationType.getIconResIdWithID(item?.location?.category_id)
        if( imgID ==null){
            super.onBeforeClusterItemRendered(item, markerOptions)
            return
        }else{
            markerOptions?.icon (BitmapDescriptorFactory.fromResource(imgID))
        }

    }



}
