package com.weltario.weltario.map.BaiduMap.clusterutil.clustering

import android.content.Context
import com.baidu.mapapi.map.BaiduMap
import com.weltario.weltario.map.BaiduMap.clusterutil.clustering.view.DefaultClusterRenderer

/**
 * Holds the items shown on a Baidu map and hands them to its renderer.
 */
class ClusterManager<T : ClusterItem>(context: Context, map: BaiduMap) {
    private val items = mutableListOf<T>()
    private var renderer: DefaultClusterRenderer<T> = DefaultClusterRenderer(context, map, this)

    fun setRenderer(renderer: DefaultClusterRenderer<T>) {
        this.renderer.clear()
        this.renderer = renderer
        cluster()
    }

    fun addItem(item: T) {
        items.add(item)
    }

    fun addItems(items: Collection<T>) {
        this.items.addAll(items)
    }

    fun removeItem(item: T) {
        items.remove(item)
    }

    fun clearItems() {
        items.clear()
    }

    /**
     * Renders the current items again.
     */
    fun cluster() {
        renderer.onClustersChanged(items.toList())
    }
}
