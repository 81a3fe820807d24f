// Replaces com.baidu.location (LocationClient, LocationClientOption, BDLocation,
// BDAbstractLocationListener; Baidu location SDK, not served).
// Plain stand-in, not rebuilt: start() hands the listeners, once, the device's last known location
// from Android's LocationManager (when there is one); there is no Baidu positioning service.
package com.baidu.location

import android.content.Context
import android.location.Location
import android.location.LocationManager
import android.os.Handler
import android.os.Looper

class BDLocation internal constructor(location: Location) {
    val latitude = location.latitude
    val longitude = location.longitude
    val radius = location.accuracy
    val direction = location.bearing
}

abstract class BDAbstractLocationListener {
    abstract fun onReceiveLocation(location: BDLocation?)
}

/** Its settings steer Baidu's positioning, which the stand-in has not. */
class LocationClientOption {
    fun setOpenGps(open: Boolean) {}

    fun setCoorType(type: String) {}

    fun setScanSpan(millis: Int) {}
}

class LocationClient(private val context: Context) {
    private val listeners = mutableListOf<BDAbstractLocationListener>()
    private var started = false

    fun setLocOption(option: LocationClientOption) {}

    fun registerLocationListener(listener: BDAbstractLocationListener) {
        listeners.add(listener)
    }

    fun start() {
        started = true
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val last = try {
            manager.getProviders(true).mapNotNull { manager.getLastKnownLocation(it) }.maxByOrNull { it.time }
        } catch (e: SecurityException) {
            null
        } ?: return
        Handler(Looper.getMainLooper()).post {
            if (started) listeners.toList().forEach { it.onReceiveLocation(BDLocation(last)) }
        }
    }

    fun stop() {
        started = false
    }
}
