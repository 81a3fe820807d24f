// Replaces com.baidu.mapapi.model.LatLng and LatLngBounds (Baidu map SDK, not served).
// Plain stand-in, not rebuilt: a point and the box that holds a set of points.
package com.baidu.mapapi.model

data class LatLng(@JvmField val latitude: Double, @JvmField val longitude: Double)

class LatLngBounds(@JvmField val northeast: LatLng, @JvmField val southwest: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build() = LatLngBounds(
            LatLng(points.maxOfOrNull { it.latitude } ?: 0.0, points.maxOfOrNull { it.longitude } ?: 0.0),
            LatLng(points.minOfOrNull { it.latitude } ?: 0.0, points.minOfOrNull { it.longitude } ?: 0.0))
    }
}
