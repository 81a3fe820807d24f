// Replaces com.baidu.mapapi.map overlays (Overlay, Marker, Polyline, their options, BitmapDescriptor;
// Baidu map SDK, not served).
// Plain stand-in, not rebuilt: overlays hold their settings and can be removed; nothing is drawn.
package com.baidu.mapapi.map

import android.graphics.Bitmap
import android.os.Bundle
import androidx.annotation.DrawableRes
import com.baidu.mapapi.model.LatLng

open class Overlay internal constructor() {
    internal var map: BaiduMap? = null
    private var info = Bundle()
    var zIndex = 0

    val extraInfo: Bundle get() = info

    fun setExtraInfo(extraInfo: Bundle) {
        info = extraInfo
    }

    fun remove() {
        map?.overlays?.remove(this)
        map = null
    }
}

class Marker internal constructor(val position: LatLng?, val icon: BitmapDescriptor?) : Overlay()

class Polyline internal constructor(val points: List<LatLng>, val width: Int, val color: Int) : Overlay()

abstract class OverlayOptions {
    internal abstract fun create(): Overlay
}

class MarkerOptions : OverlayOptions() {
    private var position: LatLng? = null
    private var icon: BitmapDescriptor? = null
    private var zIndex = 0

    fun position(latLng: LatLng) = apply { position = latLng }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
    /**
     * The anchor is dropped here, while the SDK's marker places its icon by it.
     */
    fun anchor(anchorX: Float, anchorY: Float) = this
    fun zIndex(index: Int) = apply { zIndex = index }

    override fun create(): Overlay = Marker(position, icon).also { it.zIndex = zIndex }
}

class PolylineOptions : OverlayOptions() {
    private var points: List<LatLng> = emptyList()
    private var width = 5
    private var color = 0

    fun points(points: List<LatLng>) = apply { this.points = points }
    fun width(width: Int) = apply { this.width = width }
    fun color(color: Int) = apply { this.color = color }

    override fun create(): Overlay = Polyline(points, width, color)
}

class BitmapDescriptor internal constructor(val bitmap: Bitmap?, @DrawableRes val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap) = BitmapDescriptor(bitmap, 0)

    @JvmStatic
    fun fromResource(@DrawableRes resourceId: Int) = BitmapDescriptor(null, resourceId)
}
