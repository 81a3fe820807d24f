// Replaces com.baidu.mapapi.utils.CoordinateConverter (Baidu map SDK, not served).
// Plain stand-in, not rebuilt: without Baidu's map there is no Baidu coordinate system to convert
// into, so convert() returns the given point unchanged.
package com.baidu.mapapi.utils

import com.baidu.mapapi.model.LatLng

class CoordinateConverter {
    enum class CoordType { GPS, COMMON }

    private var source: LatLng? = null

    fun from(type: CoordType) = this

    fun coord(point: LatLng) = apply { source = point }

    fun convert(): LatLng = source ?: throw IllegalStateException("coord() was not called")
}
