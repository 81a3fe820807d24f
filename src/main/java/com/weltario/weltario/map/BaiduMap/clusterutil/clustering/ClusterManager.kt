package com.weltario.weltario.map.BaiduMap.clusterutil.clustering

/**
 * The manager of a Baidu map's items that their renderer is given; the app's renderers only take
 * it in.
 */
class ClusterManager<T : ClusterItem>
