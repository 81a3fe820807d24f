package com.weltario.weltario.map.BaiduMap.clusterutil.clustering

import com.baidu.mapapi.model.LatLng

/**
 * A marker that a ClusterManager places on the Baidu map.
 */
interface ClusterItem {
    fun getPosition(): LatLng
}
