/*
 * On a location fix, it stores the fix in GpsHelper and starts a Versus session with the fix's
 * coordinates if none is active. It then reports those coordinates with the current time as a
 * LOCATION_COORDINATES event and unregisters itself from GpsHelper's shared location manager. The
 * session start runs on the io scheduler, and its result goes on the main thread to a
 * SessionStartSubscriber bound to the activity given at construction.
 */
package com.dradebex.androidsdk.util.gps

import android.app.Activity
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import android.util.Log
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.subscribers.SessionStartSubscriber
import com.dradebex.androidsdk.service.versus.Versus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class StartSessionAfterLocationRetrievedListener(var activity: Activity) : LocationListener {
    override fun onLocationChanged(location: Location?) {
        GpsHelper.currentLocation = location

        //get events only after you got current location
        Log.d(this.javaClass.simpleName, "Your gps coordinates are ${location?.latitude} ${location?.longitude}")

        // The session start is not awaited; the event and the unregistering below happen right
        // after subscribing.
        if (!Versus.Session.isActive()) {
            Versus.Session.start(location?.latitude?.toFloat(), location?.longitude?.toFloat())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SessionStartSubscriber(activity = activity))
        }

        val coordinateMap = mutableMapOf(
            AnalyticsConstants.GEO_LATITUDE to location?.latitude,
            AnalyticsConstants.GEO_LONGITUDE to location?.longitude,
            AnalyticsConstants.GEO_END_TIME_MS to System.currentTimeMillis()
        )

        AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOCATION_COORDINATES,coordinateMap)

        // Removing itself means a registration made for repeated updates stops after this first
        // fix.
        GpsHelper.locationManager?.removeUpdates(this)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String?) {}

    override fun onProviderDisabled(provider: String?) {}
}
