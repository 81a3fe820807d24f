// Replaces com.baidu.mapapi.SDKInitializer and com.baidu.mapapi.CoordType (Baidu map SDK, not served).
// Plain stand-in, not rebuilt: there is no map engine to start; the calls only let the map screens run.
package com.baidu.mapapi

import android.content.Context

enum class CoordType { BD09LL, GCJ02 }

object SDKInitializer {
    @JvmStatic
    fun initialize(context: Context) {}

    @JvmStatic
    fun setCoordType(type: CoordType) {}
}
