/*
 * Shows a Baidu MapView inside a fragment and hands its BaiduMap to one listener. onCreate
 * initializes the SDK with GCJ02 coordinates, onCreateView inflates the layout, and onViewCreated
 * binds mapView and fires the listener stored by getMapAsync. Resume, pause and destroy are passed
 * to the MapView once it exists.
 */
package com.weltario.weltario.map.RevampMap.BaiduMap

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.CoordType
import com.baidu.mapapi.SDKInitializer
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.weltario.weltario.R
import com.weltario.weltario.main.fragments.AutoDisposeFragment

class BDmapFragment : AutoDisposeFragment() {

    lateinit var mapView: MapView
    private var onMapReadyLister: OnMapReadyListener? = null
    companion object {
        fun createNewInstance(): BDmapFragment {
            return BDmapFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onCreateView, so the SDK is ready before the layout holding the MapView is
        // inflated.
        SDKInitializer.initialize(requireContext().applicationContext)
        SDKInitializer.setCoordType(CoordType.GCJ02)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.bd_map_fragment, container, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mapView = view.findViewById<MapView>(R.id.bd_map_fragment_bd_map)
        // The listener fires only here, once per view creation, so getMapAsync must be called
        // before the view is created; a listener set later is stored but not called.
        onMapReadyLister?.onMapReady(mapView.map)
        mapView.showZoomControls(false)
    }

    override fun onResume() {
        super.onResume()
        // mapView is assigned only in onViewCreated, so this check keeps these callbacks from
        // reading the lateinit property before it is set.
        if (this::mapView.isInitialized) {
            mapView.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (this::mapView.isInitialized) {
            mapView.onPause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (this::mapView.isInitialized) {
            mapView.onDestroy()
        }
    }

    fun getMapAsync(onMapReadyListener: OnMapReadyListener) {
        onMapReadyLister = onMapReadyListener
    }

    interface OnMapReadyListener{
        fun onMapReady(baiduMap: BaiduMap)
    }
}
