// Replaces com.baidu.mapapi.map.MapView (Baidu map SDK, not served).
// Plain stand-in, not rebuilt: an empty view that draws no map; its BaiduMap keeps what the app puts on it.
package com.baidu.mapapi.map

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

class MapView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    val map = BaiduMap()

    fun showZoomControls(show: Boolean) {}

    fun onResume() {}

    fun onPause() {}

    fun onDestroy() {
        map.clear()
    }
}
