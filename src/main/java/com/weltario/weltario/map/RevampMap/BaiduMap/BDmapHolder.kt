/*
 * Connects a BaiduMap to MapInterface. Markers become overlays with icons and z-indexes from the
 * Renderer, are tracked as untagged or under a tag, and carry a location id in each overlay so
 * that clicks can be routed to MapManager.OnMarkerClickListener. Other methods draw polylines,
 * move or fit the camera, raise a focused overlay and show the device location. setRenderer must
 * be called before markers are added.
 */
package com.weltario.weltario.map.RevampMap.BaiduMap

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.baidu.location.BDAbstractLocationListener
import com.baidu.location.BDLocation
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapPoi
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.Polyline
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.utils.CoordinateConverter
import com.weltario.weltario.Constants
import com.weltario.weltario.map.LocationLine
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapInterface
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.map.OnMapClickListener
import com.weltario.weltario.map.Renderer
import com.weltario.weltario.utility.showDebugToast

class BDmapHolder(val context: Context,val bdMap: BaiduMap, val onMarkerClickListener: MapManager.OnMarkerClickListener?,val onMapClickListener: OnMapClickListener?)  :MapInterface{


/**
 * Listeners are attached at construction, so clicks are routed as soon as the holder exists; the
 * compass and the indoor map are switched off.
 */
init {
    bdMap.setOnMapClickListener(object :BaiduMap.OnMapClickListener{
        override fun onMapClick(latlng: LatLng?) {
            onMapClickListener?.onMapClick()
        }
        // POI taps are not passed on to onMapClickListener.
        override fun onMapPoiClick(mapPoi: MapPoi?): Boolean {
           return false
        }

    })
    bdMap.uiSettings.isCompassEnabled=false
    bdMap.setCompassEnable(false)
    bdMap.setIndoorEnable(false)
    bdMap.setOnMarkerClickListener(object :BaiduMap.OnMarkerClickListener{
        override fun onMarkerClick(marker: Marker): Boolean {
            // Every overlay from addMarkersInternal carries its location id in extraInfo, and !!
            // throws if a clicked marker has none. Only untagged markers are searched, so a click
            // on a tagged marker reaches no listener but is still consumed.
            val locationId = marker.extraInfo.getString(Constants.LOCATION_ID_TAG)!!
            val locationMarker = unTaggedMarkers.firstOrNull { it.location.location_id == locationId }
            if(locationMarker!=null){
                onMarkerClickListener?.onMarkerClick(locationMarker)
            }
            return true
        }
    })
}
   /**
    * Extra insets for the visible map area, which only fitBound adds to its padding argument.
    */
   private var leftPadding =0
   private var topPadding =0
   private var rightPadding=0
   private var bottomPadding=0
    override  fun setMapVisiblePadding(left:Int, top: Int,right:Int,bottom: Int) {
        leftPadding=left
        topPadding=top
        rightPadding=right
        bottomPadding=bottom
    }

    /**
     * Markers added without a tag; this list is searched on click and framed by auto-fit.
     */
    private val unTaggedMarkers= mutableListOf<LocationMarker>()
    /**
     * Tagged markers, grouped so that removeMarkers can take a whole group off the map.
     */
    private val taggedMarkersMap= mutableMapOf<String,MutableList<LocationMarker>>()
    /**
     * Links each LocationMarker to its overlay, so lookups depend on LocationMarker's equals and
     * hashCode.
     */
    private val locationToMarkerMap=HashMap<LocationMarker,Overlay>()
    private var polylines= mutableListOf<Polyline>()
    override fun addMarkers(list: List<LocationMarker>) {
         addMarkersInternal(list,null)
    }


    override fun addMarkers(list: List<LocationMarker>,tag:String) {
        addMarkersInternal(list,tag)
    }

    override fun addMarker(locationMarker: LocationMarker) {
    }

    /**
     * Removes the tag's overlays from the map and drops them from locationToMarkerMap; the tag's
     * list in taggedMarkersMap is kept.
     */
    override fun removeMarkers(tag: String) {
        taggedMarkersMap.get(tag)?.forEach { locationMarker ->
            val marker = locationToMarkerMap.get(locationMarker)
            marker?.remove()
            locationToMarkerMap.remove(locationMarker)
        }
    }

    /**
     * bdMap.clear removes every overlay from the map, and the three collections are emptied so
     * that later lookups find no removed overlay.
     */
    override fun clear() {
        unTaggedMarkers.clear()
        locationToMarkerMap.clear()
        taggedMarkersMap.clear()
        bdMap.clear()
        polylines.forEach {
            it.remove()
        }
        Log.d("map","google map clear")

    }
    override fun addLine(locationLine: LocationLine) {
        // A polyline needs at least two points, so a shorter line draws nothing.
        if(locationLine.list.size<2){
            return
        }
        val polylineOptions = PolylineOptions()
        val options = polylineOptions.points(locationLine.list.map {
            val location = it.location
            LatLng(location.lat,location.lng)
        }).width(locationLine.width).color(locationLine.color)
        bdMap.addOverlay(options)
    }

    override fun refreshLine() {
        TODO("not implemented")
    }

    override fun setOneTimeIdleListener(callback: () -> Unit) {
        TODO("not implemented")
    }

    /**
     * Centers on the marker at ZOOM_LEVEL, either animated or at once, then raises its overlay. An
     * untracked marker gives null, which only restores the previously focused overlay.
     */
    override fun zoomTo(locationMarker: LocationMarker,animate:Boolean) {
        val mapStatusUpdate = MapStatusUpdateFactory.newLatLngZoom(
            LatLng(
                locationMarker.location.lat,
                locationMarker.location.lng
            ), ZOOM_LEVEL
        )
        if(animate) {
            bdMap.animateMapStatus(
                mapStatusUpdate
            )
        }else{
            bdMap.setMapStatus(mapStatusUpdate)
        }
        focusMarker(locationToMarkerMap.get(locationMarker))
    }


    override fun zoomTo(latLng: com.weltario.weltario.map.LatLng) {
        val latLng = LatLng(
            latLng.lat,
            latLng.lng
        )
        bdMap.animateMapStatus(
            MapStatusUpdateFactory.newLatLngZoom(
                latLng,
                ZOOM_LEVEL)
        )

    }

    private var lastFocusMarker:Overlay?=null
    private var lastFocusMarkerZIndex =0
    /**
     * Keeps at most one overlay raised: the previous one gets back its saved z-index, and the new
     * one's own z-index is saved before it is lifted. Example: A at 3 is focused and goes to
     * Int.MAX_VALUE; focusing B at 5 then returns A to 3 and lifts B.
     */
    private fun focusMarker(marker:Overlay?){
        lastFocusMarker?.zIndex=lastFocusMarkerZIndex
        lastFocusMarker=marker
        lastFocusMarkerZIndex=marker?.zIndex?:0
        marker?.zIndex= FOCUS_MARKER_Z_INDEX
    }
    private var autoFitToItinMarkerBound =false
    override fun setAutoFitToItinMarkerBound(value:Boolean) {
        autoFitToItinMarkerBound =value

    }

    /**
     * Converts a GPS coordinate into the coordinate system the Baidu SDK uses for its map.
     */
    private fun convertCoordinate(latlng: LatLng):LatLng {

        val converter = CoordinateConverter()
        converter.from(CoordinateConverter.CoordType.GPS)
        converter.coord(latlng)
       return converter.convert()
    }
    /**
     * Frames all given markers. Each side's padding is the stored inset plus the argument, so a
     * left inset of 20 and a padding of 10 give 30.
     */
    override fun fitBound (markers: List<LocationMarker>,padding:Int){

        val boundsBuilder = LatLngBounds.Builder()
        markers.forEach {

            val location = it.location
           boundsBuilder.include(LatLng(location.lat,location.lng))

        }

        bdMap.animateMapStatus(
            MapStatusUpdateFactory.newLatLngBounds(
                boundsBuilder.build(),
              leftPadding+  padding,
              topPadding+ padding,
               rightPadding+ padding,
              bottomPadding+ padding
            )
        )
    }

    /**
     * Works only when fine location is granted. It turns on the my-location layer and starts a
     * LocationClient whose first non-null fix updates the location dot, animates the camera there
     * and stops the client, so each call reports one position.
     */
    override fun enableMyLocation() {
       if(ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
           bdMap.setMyLocationEnabled(true);
           val mLocationClient = LocationClient(context);
           val myLocationListener = object :BDAbstractLocationListener(){
               override fun onReceiveLocation(location: BDLocation?) {
                   if(location==null){
                       return
                   }
                   val myLocationData = MyLocationData.Builder()
                           .accuracy(location.radius)
                           .direction(location.direction)
                           .latitude(location.latitude)
                           .longitude(location.longitude).build()
                   bdMap.setMyLocationData(myLocationData)
                   zoomTo(com.weltario.weltario.map.LatLng(location.latitude, location.longitude))
                   mLocationClient.stop()
               }
           }
           mLocationClient.apply {
               val option = LocationClientOption();
               option.setOpenGps(true);
               // Latitude and longitude come back as bd09ll and go to MyLocationData and zoomTo
               // without conversion.
               option.setCoorType("bd09ll");
               option.setScanSpan(100);
               this.setLocOption(option);
               this.apply {
                   registerLocationListener(myLocationListener)
                   start()
               }
           }
           // A client still waiting for a fix stops with the screen.
           (context as LifecycleOwner).lifecycle.addObserver(LifecycleEventObserver { _, event ->
               if (event == Lifecycle.Event.ON_DESTROY) mLocationClient.stop()
           })
       }else{
           context.showDebugToast("Error,not approved")
       }
    }
    /**
     * Reading this before setRenderer throws UninitializedPropertyAccessException, and both
     * builditinIcon and addMarkersInternal read it.
     */
    private lateinit var renderer: Renderer

    override fun setRenderer(renderer: Renderer) {
        this.renderer=renderer
    }
    private fun builditinIcon(locationMarker: LocationMarker): MarkerOptions {
        val markerOptions = MarkerOptions()
        // The anchor 0.5, 0.5 puts the icon's center on the location.
        markerOptions.anchor(0.5f,0.5f)
        markerOptions.position(
            LatLng(
                locationMarker.location.lat,
                locationMarker.location.lng
            )
        )
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(renderer.getIcon(locationMarker)))
        return markerOptions
    }

    companion object {
        const val ZOOM_LEVEL = 17.0f
        /**
         * Int.MAX_VALUE keeps a focused overlay above any z-index the renderer assigns.
         */
        private var FOCUS_MARKER_Z_INDEX = Int.MAX_VALUE
    }

    private fun addMarkersInternal(markers: List<LocationMarker>, tag:String?){

        markers.forEach {

            // Each overlay gets a bundle with its location id, and its z-index comes from the
            // renderer for the batch's tag, which is null for untagged markers.
            val marker = bdMap.addOverlay(builditinIcon(it))
            val bundle = Bundle()
            bundle.putString(Constants.LOCATION_ID_TAG,it.location.location_id)
            marker.setExtraInfo(bundle)
            locationToMarkerMap.put(it,marker)
            marker.zIndex=renderer.getZIndexByTag(tag).toInt()
        }
            if(tag==null){
                unTaggedMarkers.addAll(markers)
            }else{
                taggedMarkersMap.getOrPut(tag) { mutableListOf() }.apply {
                    addAll(markers)
                }

            }
            // Auto-fit frames only the untagged markers, even after a tagged batch, and it skips
            // empty batches.
            if (markers.isNotEmpty()&&autoFitToItinMarkerBound) {
                fitBound(unTaggedMarkers,0)
            }

    }

}
