/*
 * Wraps a Google Maps instance behind MapInterface so shared map code can place location markers,
 * draw lines, move the camera and show the user's position. Markers are kept in two groups, an
 * ordered untagged list and lists keyed by tag; each drawn Marker is mapped back to its
 * LocationMarker, and its tag holds the location id. Marker clicks, focus, auto-fit and auto-lines
 * only use that mapping and the untagged list. The renderer must be set before any marker is added
 * or the view is fitted, because icons, z-indexes and fit padding come from it.
 */
package com.weltario.weltario.map.RevampMap.GoogleMap

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.weltario.weltario.main.data.SelfUser
import com.weltario.weltario.map.LocationLine
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapInterface
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.map.OnMapClickListener
import com.weltario.weltario.map.Renderer
import com.weltario.weltario.repositories.SelfUserRepository

class GoogleMapHolder(
    val context: Context,
    val googleMap: GoogleMap,
    val onMarkerClickListener: MapManager.OnMarkerClickListener?,
    val onMapClickListener: OnMapClickListener?
) : MapInterface {
    /**
     * The focused marker and the z-index it had before focus, so it can be restored when another
     * marker gets focus.
     */
    private var lastFocusMarker: Marker? = null
    private var lastFocusMarkerZIndex : Float = 0f

    /**
     * Pending one-shot idle callback; the idle listener set in init clears it before running it,
     * so it fires at most once per registration.
     */
    private var oneTimeIdleListener: GoogleMap.OnCameraIdleListener? = null
    init {
        googleMap.setOnCameraIdleListener {
            oneTimeIdleListener?.let {
                oneTimeIdleListener = null
                it.onCameraIdle()
            }
        }
        // A map tap cancels any pending one-shot idle callback before the tap is reported.
        googleMap.setOnMapClickListener {
            oneTimeIdleListener = null
            onMapClickListener?.onMapClick()
        }
        // Only untagged markers are matched by location id, so taps on tagged markers go
        // unreported; returning true consumes the tap, so the map's default marker-click behaviour
        // does not run.
        googleMap.setOnMarkerClickListener { marker ->
            val locationMarker = unTaggedMarkers.filter {
                marker.tag == it.location.location_id
            }.firstOrNull()
            if (locationMarker != null) {
                onMarkerClickListener?.onMarkerClick(locationMarker)
            }
            true
        }
        val mapSettings = googleMap.uiSettings
        mapSettings.isCompassEnabled = false
        mapSettings.isMyLocationButtonEnabled = false
    }

    /**
     * Must be set through setRenderer before markers are added or fitted, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var renderer : Renderer

    /**
     * Insertion order here is the order the auto-lines join the markers.
     */
    private val unTaggedMarkers = mutableListOf<LocationMarker>()
    private val taggedMarkersMap = mutableMapOf<String, MutableList<LocationMarker>>()
    /**
     * Lets zoomTo and removeMarkers find the drawn Marker for a LocationMarker.
     */
    private val locationToMarkerMap = hashMapOf<LocationMarker, Marker>()

    private val autoLine = true
    private val polylines = mutableListOf<Polyline>()

    private var autoFitToItinMarkerBound = false// will fit to map bound while add marker

    override fun setMapVisiblePadding(left: Int, top: Int, right: Int, bottom: Int) {
        googleMap.setPadding(left, top, right, bottom)
    }

    override fun addMarkers(list: List<LocationMarker>, tag: String) {
        addMarkersInternal(list, tag)
    }

    /**
     * Removes the drawn markers for the tag from the map and from the lookup used by focus.
     */
    override fun removeMarkers(tag: String) {
        taggedMarkersMap[tag]?.forEach {
            locationToMarkerMap[it]?.let {marker ->
                marker.remove()
                locationToMarkerMap.remove(it)
            }
        }
    }

    override fun setRenderer(renderer: Renderer) {
        this.renderer = renderer
    }

    override fun enableMyLocation() {
        // Without fine-location permission nothing is enabled and no location request is made.
        if (ContextCompat.checkSelfPermission(
                context,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            googleMap.isMyLocationEnabled = true
        } else {
            return
        }
        // The first location result animates the camera to that point at ZOOM_LEVEL and ends the
        // updates, as the Baidu map does. The permission check gates both the my-location layer
        // and the location updates.
        val fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context)
        val request = LocationRequest.create()
        request.priority = LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
        val callback = object : LocationCallback() {
            override fun onLocationResult(p0: LocationResult?) {
                p0?.let {
                    fusedLocationProviderClient.removeLocationUpdates(this)
                    zoomTo(com.weltario.weltario.map.LatLng(it.lastLocation.latitude, it.lastLocation.longitude))
                }
            }
        }
        fusedLocationProviderClient.requestLocationUpdates(request, callback, null)
        // Updates still waiting for a fix end with the screen.
        (context as LifecycleOwner).lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) fusedLocationProviderClient.removeLocationUpdates(callback)
        })
    }

    /**
     * One marker zooms to ZOOM_LEVEL with animation, since a bounds around a single point has no
     * span; two or more animate to their bounding box with the given padding.
     */
    override fun fitBound(markers: List<LocationMarker>, padding: Int) {
        if (markers.size == 1) {
            zoomTo(markers.first(), true)
        } else {
            val builder = LatLngBounds.builder()
            markers.map {
                LatLng(it.location.lat, it.location.lng)
            }.forEach {
                builder.include(it)
            }
            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), padding))
        }
    }

    override fun setAutoFitToItinMarkerBound(enable: Boolean) {
        autoFitToItinMarkerBound = enable
    }

    /**
     * Replaces any callback still waiting; it runs on the next camera idle and is then cleared.
     */
    override fun setOneTimeIdleListener(callback: () -> Unit) {
        oneTimeIdleListener = GoogleMap.OnCameraIdleListener { callback() }

    }

    /**
     * After the camera move the matching drawn marker, if any, is lifted above all others.
     */
    override fun zoomTo(locationMarker: LocationMarker, animate: Boolean) {
        val cameraUpdate = CameraUpdateFactory.newLatLngZoom(
            LatLng(locationMarker.location.lat, locationMarker.location.lng),
            ZOOM_LEVEL
        )
        if(animate) {
            googleMap.animateCamera(cameraUpdate)
        } else {
            googleMap.moveCamera(cameraUpdate)
        }
        focusMarker(locationToMarkerMap[locationMarker])

        Log.e("googleMapHolder", locationToMarkerMap.containsKey(locationMarker).toString())
    }

    override fun zoomTo(latLng: com.weltario.weltario.map.LatLng) {
        googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(LatLng(latLng.lat, latLng.lng), ZOOM_LEVEL))
    }

    /**
     * Example: focusing A with z-index 2 saves 2 and sets A to Float.MAX_VALUE; focusing B next
     * puts A back to 2. A null marker just restores the previous one.
     */
    private fun focusMarker(marker: Marker?) {
        lastFocusMarker?.zIndex = lastFocusMarkerZIndex
        lastFocusMarker = marker
        lastFocusMarkerZIndex = marker?.zIndex ?: 0f
        marker?.zIndex = FOCUS_MARKER_Z_INDEX
    }

    override fun addMarkers(list: List<LocationMarker>) {
        addMarkersInternal(list, null)
    }

    /**
     * Each drawn marker carries the location id as its tag for click lookup and takes the
     * renderer's z-index for the group tag, with null for untagged markers.
     */
    private fun addMarkersInternal(markers: List<LocationMarker>, tag: String?) {
        markers.forEach {
            val marker = googleMap.addMarker(builditinIcon(it))
            marker.tag = it.location.location_id
            locationToMarkerMap[it] = marker
            marker.zIndex = renderer.getZIndexByTag(tag)
        }
        if(tag == null) {
            unTaggedMarkers.addAll(markers)
        } else {
            taggedMarkersMap.getOrPut(tag) { mutableListOf() }.run {
                addAll(markers)
            }
        }

        // Auto-fit frames only the untagged markers, even when the added batch is tagged.
        if (markers.isNotEmpty() && autoFitToItinMarkerBound) {
            fitToBound(unTaggedMarkers)
        }
    }

    override fun addMarker(locationMarker: LocationMarker) {
    }

    /**
     * googleMap.clear() removes every marker and polyline from the map; the local lists are reset
     * so later lookups and lines start empty.
     */
    override fun clear() {
        unTaggedMarkers.clear()
        locationToMarkerMap.clear()
        taggedMarkersMap.clear()
        googleMap.clear()
        polylines.forEach {
            it.remove()
        }
        Log.d("map", "google map clear")
    }

    /**
     * The line's points follow the order of its list; the polyline is kept so updateLine can
     * remove it later.
     */
    override fun addLine(locationLine: LocationLine) {
        val options = PolylineOptions()
        options.addAll(
            locationLine.list.map {
                LatLng(it.location.lat, it.location.lng)
            }
        )
        options.width(locationLine.width.toFloat())
        options.color(locationLine.color)
        polylines.add(googleMap.addPolyline(options))
    }

    override fun refreshLine() {
        updateLine()
    }

    /**
     * LatLngBounds.Builder.build throws on an empty list; the catch logs that or any other camera
     * failure instead of crashing.
     */
    private fun fitToBound(markers: List<LocationMarker>) {
        val builder = LatLngBounds.builder()
        markers.map {
            LatLng(it.location.lat, it.location.lng)
        }.forEach {
            builder.include(it)
        }
        try {
            googleMap.animateCamera(
                CameraUpdateFactory.newLatLngBounds(
                    builder.build(),
                    renderer.fitBoundPadding
                )
            )
        } catch (e: Exception) {
            Log.e("weltario", e.toString())
        }
    }

    private fun updateLine() {
        // Every polyline drawn so far is removed from the map before the untagged markers are
        // joined again.
        polylines.forEach {
            it.remove()
        }

        if (autoLine) {
            val userType = SelfUserRepository.getUserType()
            // For "vip" users, each leg from an untagged marker to the next gets its own polyline.
            // Otherwise one polyline joins them in insertion order.
            if(userType != null && userType == SelfUser.USER_TYPE.VIP) {
                val size = unTaggedMarkers.size
                // For n markers this draws n-1 legs, e.g. 3 markers give legs 0→1 and 1→2; with 0
                // or 1 marker the range is empty.
                for(index in 0 until size - 1) {
                    val marker = unTaggedMarkers[index]
                    val options = PolylineOptions()
                    var latlng1: LatLng = LatLng(marker.location.lat, marker.location.lng)
                    options.add(latlng1)
                    val next = unTaggedMarkers[index + 1]
                    options.add(LatLng(next.location.lat, next.location.lng))
                    polylines.add(googleMap.addPolyline(options))
                }
            } else {
                // A single polyline is added even when fewer than two untagged markers exist.
                val options = PolylineOptions()
                options.addAll(
                    unTaggedMarkers.map {
                        LatLng(it.location.lat, it.location.lng)
                    }
                )
                polylines.add(googleMap.addPolyline(options))
            }
        }
    }

    private fun builditinIcon(locationMarker: LocationMarker): MarkerOptions {
        val options = MarkerOptions()
        // The anchor centres the icon bitmap on the position instead of standing its bottom edge
        // on it.
        options.anchor(0.5f, 0.5f)
        options.position(LatLng(locationMarker.location.lat, locationMarker.location.lng))
        val icon = this.renderer.getIcon(locationMarker)
        options.icon(BitmapDescriptorFactory.fromBitmap(icon))
        return options
    }

    companion object {
        /**
         * The largest float keeps a focused marker above any z-index the renderer assigns.
         */
        private const val FOCUS_MARKER_Z_INDEX = Float.MAX_VALUE
        const val ZOOM_LEVEL = 17f
    }
}
