package com.weltario.weltario.map.BaiduMap.clusterutil.clustering.view

import android.content.Context
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.weltario.weltario.R
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterItem
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterManager

/**
 * Draws each item of a Baidu map as one marker. Subclasses style the marker in
 * onBeforeClusterItemRendered.
 */
open class DefaultClusterRenderer<T : ClusterItem>(context: Context, map: BaiduMap, clusterManager: ClusterManager<T>) {

    /**
     * Gives the marker the default icon; subclasses may set another icon and z-index.
     */
    open fun onBeforeClusterItemRendered(item: T?, markerOptions: MarkerOptions?) {
        markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_view))
    }
}
