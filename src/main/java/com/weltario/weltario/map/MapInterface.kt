/*
 * Contract for a map view: placing and removing markers, with or without a tag, drawing lines,
 * camera moves and bound fitting, and plugging in a Renderer that supplies marker icons.
 */
package com.weltario.weltario.map

interface MapInterface {
    fun zoomTo(locationMarker: LocationMarker, animate: Boolean = false)

    fun zoomTo(latLng: LatLng)

    fun setAutoFitToItinMarkerBound(enable: Boolean)

    fun clear()

    /**
     * The tag lets removeMarkers remove this group later.
     */
    fun addMarkers(list: List<LocationMarker>, tag: String)

    fun removeMarkers(tag: String)

    fun addMarkers(list: List<LocationMarker>)

    fun setRenderer(renderer: Renderer)

    fun addMarker(locationMarker: LocationMarker)

    fun addLine(locationLine: LocationLine)

    /**
     * The name indicates that the callback is meant to fire once, when the map next goes idle.
     */
    fun setOneTimeIdleListener(callback: () -> Unit)

    fun enableMyLocation()

    fun setMapVisiblePadding(left:Int, top:Int, right:Int, bottom:Int)

    fun fitBound(markers: List<LocationMarker>, padding: Int)

    fun refreshLine()
}
