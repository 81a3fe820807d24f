package com.weltario.weltario.hotel.activities

import android.view.View
import com.weltario.weltario.hotel.dataclasses.Hotel
import com.weltario.weltario.map.LocationMarker
import com.weltario.weltario.map.MapManager
import com.weltario.weltario.utility.startNav

/**
 * Tapping the hotel address starts navigation to the hotel.
 */
class AddressClickListener(private val hotel: Hotel) : View.OnClickListener {
    override fun onClick(v: View) {
        v.context.startNav(hotel.location)
    }
}

/**
 * Zooms to the hotel's marker once the map is ready.
 */
class MapReadyCallback(private val mapManager: MapManager, private val marker: LocationMarker) : MapManager.OnMapReadyListener {
    override fun onMapReady() {
        mapManager.zoomTo(marker)
    }
}
