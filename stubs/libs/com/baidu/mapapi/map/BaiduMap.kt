// Replaces com.baidu.mapapi.map.BaiduMap and its small value classes (Baidu map SDK, not served).
// Plain stand-in, not rebuilt: nothing is rendered and no touch reaches the listeners; the map only
// holds its overlays, its last camera update and the user's location so the app's map code can run.
package com.baidu.mapapi.map

import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds

class BaiduMap internal constructor() {
    interface OnMapClickListener {
        fun onMapClick(latLng: LatLng?)
        fun onMapPoiClick(mapPoi: MapPoi?): Boolean
    }

    interface OnMarkerClickListener {
        fun onMarkerClick(marker: Marker): Boolean
    }

    val uiSettings = UiSettings()
    internal val overlays = mutableListOf<Overlay>()
    private var mapClickListener: OnMapClickListener? = null
    private var markerClickListener: OnMarkerClickListener? = null
    private var status: MapStatusUpdate? = null
    private var myLocationEnabled = false
    private var myLocation: MyLocationData? = null

    fun setOnMapClickListener(listener: OnMapClickListener?) {
        mapClickListener = listener
    }

    fun setOnMarkerClickListener(listener: OnMarkerClickListener?) {
        markerClickListener = listener
    }

    fun setCompassEnable(enable: Boolean) {
        uiSettings.isCompassEnabled = enable
    }

    fun setIndoorEnable(enable: Boolean) {}

    /** A Marker for MarkerOptions, a Polyline for PolylineOptions. */
    fun addOverlay(options: OverlayOptions): Overlay = options.create().also {
        it.map = this
        overlays.add(it)
    }

    fun clear() {
        overlays.toList().forEach { it.remove() }
    }

    fun setMapStatus(update: MapStatusUpdate) {
        status = update
    }

    /** No animation here: the update applies at once. */
    fun animateMapStatus(update: MapStatusUpdate) {
        status = update
    }

    fun setMyLocationEnabled(enabled: Boolean) {
        myLocationEnabled = enabled
    }

    fun setMyLocationData(data: MyLocationData) {
        myLocation = data
    }
}

class UiSettings internal constructor() {
    var isCompassEnabled = true
}

class MapPoi

class MapStatusUpdate internal constructor(val target: LatLng?, val zoom: Float?, val bounds: LatLngBounds?)

object MapStatusUpdateFactory {
    @JvmStatic
    fun newLatLngZoom(latLng: LatLng, zoom: Float) = MapStatusUpdate(latLng, zoom, null)

    /** The paddings would keep the box clear of the map's edges; nothing is drawn here. */
    @JvmStatic
    fun newLatLngBounds(bounds: LatLngBounds, paddingLeft: Int, paddingTop: Int, paddingRight: Int, paddingBottom: Int) =
        MapStatusUpdate(null, null, bounds)
}

class MyLocationData private constructor(val latitude: Double, val longitude: Double, val accuracy: Float, val direction: Float) {
    class Builder {
        private var latitude = 0.0
        private var longitude = 0.0
        private var accuracy = 0f
        private var direction = 0f

        fun latitude(value: Double) = apply { latitude = value }
        fun longitude(value: Double) = apply { longitude = value }
        fun accuracy(value: Float) = apply { accuracy = value }
        fun direction(value: Float) = apply { direction = value }
        fun build() = MyLocationData(latitude, longitude, accuracy, direction)
    }
}
