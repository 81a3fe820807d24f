/*
 * Loads one location from MainRepository by the id in the launching intent and hands it to the
 * detail view on the UI thread; the close button finishes the activity.
 */
package com.weltario.weltario.main.activities

import android.os.Bundle
import android.view.View

import com.weltario.weltario.Constants
import com.weltario.weltario.R
import com.weltario.weltario.repositories.MainRepository
import com.weltario.weltario.utility.uiThread
import com.weltario.weltario.views.LocationDetailView2
import com.uber.autodispose.AutoDispose

/**
 * Shows the details of the location whose id comes in Constants.LOCATION_ID_TAG.
 */
class LocationActivity : LanguageSupportActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location)

        val locationDetailView = findViewById<LocationDetailView2>(R.id.location_detail_view)
        locationDetailView.setCloseButtonOnClickListener(View.OnClickListener { finish() })
        // A missing extra becomes an empty id. AutoDispose ends the subscription at the destroy
        // scope, so a late result is not delivered to the finished screen.
        MainRepository.getLocation(intent.getStringExtra(Constants.LOCATION_ID_TAG) ?: "").uiThread()
                .`as`(AutoDispose.autoDisposable(onDestroyScopeProvide))
                .subscribe { locationDetailView.setLocation(it) }
    }
}
