package com.weltario.weltario.map.BaiduMap.clusterutil.clustering.view

import android.content.Context
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.weltario.weltario.R
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterItem
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.ClusterManager

/**
 * Draws each item as one marker at its position. Subclasses style the marker in
 * onBeforeClusterItemRendered.
 */
open class DefaultClusterRenderer<T : ClusterItem>(context: Context, private val map: BaiduMap, clusterManager: ClusterManager<T>) {
    private val overlays = mutableListOf<Overlay>()

    fun onClustersChanged(items: List<T>) {
        clear()
        items.forEach { item ->
            val markerOptions = MarkerOptions().position(item.getPosition())
            onBeforeClusterItemRendered(item, markerOptions)
            overlays.add(map.addOverlay(markerOptions))
        }
    }

    fun clear() {
        overlays.forEach { it.remove() }
        overlays.clear()
    }

    /**
     * Gives the marker the default icon; subclasses may set another icon and z-index.
     */
    open fun onBeforeClusterItemRendered(item: T?, markerOptions: MarkerOptions?) {
        markerOptions?.icon(BitmapDescriptorFactory.fromResource(R.drawable.map_icon_view))
    }
}
