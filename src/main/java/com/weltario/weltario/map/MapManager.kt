/*
 * Picks a map backend at run time, Google when Play Services report success and a HEAD request to
 * google.com succeeds, else Baidu, and adds its fragment to the container. It then wraps the ready
 * map in a holder that acts as MapInterface. Markers and a line added before the map is ready are
 * queued in the pending fields and handed over by flushPending once the holder exists. After that
 * they go straight to the map and are recorded as added. createDefaultMap must run once. Most
 * other calls forward to currentMap and do nothing while it is null.
 */
package com.weltario.weltario.map

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import com.baidu.mapapi.map.BaiduMap
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.MapStyleOptions
import com.weltario.weltario.R
import com.weltario.weltario.map.RevampMap.BaiduMap.BDmapFragment
import com.weltario.weltario.map.RevampMap.BaiduMap.BDmapHolder
import com.weltario.weltario.map.RevampMap.GoogleMap.GoogleMapHolder
import com.weltario.weltario.utility.autoDispose
import com.weltario.weltario.utility.uiThread
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * Passes itself to each holder as its OnMapClickListener; onMapClick has an empty body.
 */
class MapManager(
    val activity: AppCompatActivity,
    val containerId: Int,
    val onMarkerClickListener: OnMarkerClickListener?
) : OnMapClickListener {

    private val LOG_TAG = javaClass.simpleName


    /**
     * Markers queued while currentMap is null; they are emptied by flushPending or clearMap.
     */
    private val pendingLocationMarkers = mutableListOf<LocationMarker>()
    private var addedLocationLine: LocationLine? = null
    /**
     * Markers already sent to the map; with the pending list, this is what the add methods check
     * for duplicates using equals.
     */
    private val addedLocationMarkers = mutableListOf<LocationMarker>()
    /**
     * Only one line is kept: a second call before the map is ready replaces the first.
     */
    private var pendingLocationLine: LocationLine? = null

    companion object {
        /**
         * Emits false at once when Play Services report anything but SUCCESS. Otherwise it emits
         * the result of a blocking HEAD request, run on the io scheduler and delivered on the main
         * thread. Any error, such as no network, becomes false through onErrorReturn.
         */
        fun isGoogleMapAvailble(context: Context): Single<Boolean> {
            return when {
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context.applicationContext) != ConnectionResult.SUCCESS -> Single.just(
                    false
                )
                else -> {
                    Single.fromCallable {
                        val okHttpClient = OkHttpClient()
                        val okHttpRequest = Request.Builder()
                            .url("https://www.google.com/")
                            .method("HEAD", null)
                            .build()
                        // isSuccessful is true only for 2xx codes, so a 301 or 503 counts as
                        // unavailable.
                        okHttpClient.newCall(okHttpRequest).execute().isSuccessful
                    }.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorReturn {
                            false
                        }
                }
            }
        }

        const val GOOGLE_MAP_ID = 0
        const val BAIDU_MAP_ID = 1
    }

    /**
     * Stays null until a backend fragment is committed; createDefaultMap uses it as its only
     * guard.
     */
    var currentMapID: Int? = null

    private var currentMap: MapInterface? = null

    private var currentFragment: Fragment? = null

    fun createDefaultMap(){
        if (currentMapID != null)
            throw (Throwable("map already created"))
        // Turns the availability check into a backend id: true gives GOOGLE_MAP_ID (0) and false
        // gives BAIDU_MAP_ID (1).
        isGoogleMapAvailble(activity).map {
            Log.e("MapManager","check google available return $it")
            if (it) GOOGLE_MAP_ID else BAIDU_MAP_ID
        }.uiThread().autoDispose(AndroidLifecycleScopeProvider.from(activity, Lifecycle.Event.ON_DESTROY)).subscribe { t1, t2 ->
            when (t1) {
                BAIDU_MAP_ID -> {
                    //Baidu
                    val fragment = BDmapFragment.createNewInstance()
                    currentFragment = fragment
                    // The ready listener is registered before the fragment is added. When it
                    // fires, it builds the holder, flushes queued items and only then notifies
                    // onMapReadyListener.
                    fragment.getMapAsync(object : BDmapFragment.OnMapReadyListener {
                        override fun onMapReady(baiduMap: BaiduMap) {
                            currentMap = BDmapHolder(
                                activity,
                                baiduMap,
                                onMarkerClickListener,
                                this@MapManager
                            )
                            // Must follow the currentMap assignment, because flushPending forwards
                            // through currentMap and would drop nothing but add nothing while it
                            // is null.
                            flushPending()
                            onMapReadyListener?.onMapReady()
                        }
                    })
                    // commitAllowingStateLoss lets the commit go through even after the activity
                    // saved its state. currentMapID is set only if the commit call does not throw.
                    try {
                        activity.supportFragmentManager
                            .beginTransaction()
                            .add(containerId, fragment).commitAllowingStateLoss()
                        currentMapID = BAIDU_MAP_ID
                    }catch (ex:Exception) {
                        ex.printStackTrace()
                        Log.d("DONTKNOW","");
                    }
                }

                GOOGLE_MAP_ID -> {
                    //google
                    val fragment = SupportMapFragment.newInstance()
                    // Unlike the Baidu branch, the id is set before the transaction is committed.
                    currentMapID = GOOGLE_MAP_ID
                    currentFragment = fragment
                    fragment.getMapAsync(object : OnMapReadyCallback {
                        override fun onMapReady(map: GoogleMap) {
                            // If the style resource is missing, the exception is swallowed and the
                            // map keeps its default look.
                            try {
                                val style = MapStyleOptions.loadRawResourceStyle(
                                    activity,
                                    R.raw.google_map_style
                                )
                                map.setMapStyle(style)
                            } catch (e: Resources.NotFoundException) {
                            }
                            currentMap = GoogleMapHolder(
                                activity,
                                map,
                                onMarkerClickListener,
                                this@MapManager
                            )
                            flushPending()
                            onMapReadyListener?.onMapReady()
                        }
                    })

                    activity.supportFragmentManager
                        .beginTransaction()
                        .add(containerId, fragment).commitAllowingStateLoss()
                }
            }
        }
    }


    /**
     * A marker already pending or already added is ignored. Otherwise it is queued or sent,
     * depending on whether the map holder exists yet.
     */
    fun addlocation(location: LocationMarker) {
        if (!pendingLocationMarkers.contains(location) && !addedLocationMarkers.contains(location)) {
            if (currentMap == null) {
                pendingLocationMarkers.add(location)
                return
            } else {
                currentMap!!.addMarker(location)
                addedLocationMarkers.add(location)
                return
            }
        }
    }

    /**
     * Before the map is ready, only markers not seen before are queued. Afterwards they are sent,
     * with the tag when one is given, so that removeTaggesMarkers can later drop them as a group.
     */
    fun addlocations(locations: List<LocationMarker>, tag: String? = null) {
        val filteredlocation =
            locations.filter { !addedLocationMarkers.contains(it) && !pendingLocationMarkers.contains(it) }
        if (currentMap == null) {
            pendingLocationMarkers.addAll(filteredlocation)
            return
        } else {
            if (tag!= null) currentMap?.addMarkers(filteredlocation,tag)
            else
                currentMap?.addMarkers(filteredlocation)
            addedLocationMarkers.addAll(locations)
            return
        }
    }

    /**
     * Clears both tracking lists as well as the map, so markers added again afterwards are not
     * filtered out as duplicates.
     */
    fun clearMap() {
        addedLocationMarkers.clear()
        pendingLocationMarkers.clear()
        addedLocationLine = null
        pendingLocationLine = null
        currentMap?.clear()
    }

    /**
     * No duplicate check is made, and each call replaces the recorded line.
     */
    fun addLocationLine(line: LocationLine) {
        if (currentMap == null) {
            pendingLocationLine = line
            return
        } else {
            currentMap?.addLine(line)
            addedLocationLine = line
            return
        }
    }


    interface OnMarkerClickListener {
        fun onMarkerClick(marker: LocationMarker)
    }


    interface OnMapReadyListener {
        fun onMapReady()
    }

    /**
     * Must be set before the map becomes ready to get the callback; it fires after the queued
     * items are flushed.
     */
    var onMapReadyListener: OnMapReadyListener? = null

    fun setMapVisiblePadding(left:Int,top:Int,right:Int,bottom:Int) {
        currentMap?.setMapVisiblePadding(left,top,right,bottom)
    }

    /**
     * Installs a DefaultRenderer before the queued line and markers are added. Example: with 3
     * queued markers, addMarkers receives those 3, the added list grows by 3 and the pending list
     * ends empty.
     */
    internal fun flushPending() {
        currentMap?.setRenderer(DefaultRenderer(activity))
        if (pendingLocationLine != null) {
            currentMap?.addLine(pendingLocationLine!!)
        }
        pendingLocationLine = null
        currentMap?.addMarkers(pendingLocationMarkers)
        addedLocationMarkers.addAll(pendingLocationMarkers)
        pendingLocationMarkers.clear()
    }

    /**
     * The lint check is suppressed here, so callers must already hold location permission.
     */
    @SuppressLint("MissingPermission")
    fun enableMyLocation() {
        currentMap?.enableMyLocation()
    }

    override fun onMapClick() {
    }




    fun zoomTo(locationMarker: LocationMarker,animate:Boolean = true){
        currentMap?.zoomTo(locationMarker,animate)
    }

    fun zoomTo(latLng: LatLng){
        currentMap?.zoomTo(latLng)
    }


    /**
     * Returns early on an empty list; the padding defaults to 0.
     */
    fun fitBound(markers:List<LocationMarker>, padding : Int = 0){
        if(markers.isNullOrEmpty())
            return
        currentMap?.fitBound(markers,padding)
    }



    fun setMapAutoFitEnable(enable: Boolean){
        currentMap?.setAutoFitToItinMarkerBound(enable)
    }



    /**
     * Removes markers that were added under this tag through addlocations.
     */
    fun removeTaggesMarkers(tag:String){
        currentMap?.removeMarkers(tag)
    }
}
