/*
 * Reacts to a location fix in three steps. It stores the fix as GpsHelper's shared current
 * location, reports the fix time and coordinates as an analytics event, and starts a Versus
 * session with those coordinates if none is active. The session start runs on the io scheduler and
 * hands its result to a SessionStartSubscriber on the main thread. It does not unregister itself,
 * so under repeated updates it runs on every fix.
 */
package com.dradebex.androidsdk.util.gps

import android.app.Activity
import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.service.AnalyticsService
import com.dradebex.androidsdk.service.subscribers.SessionStartSubscriber
import com.dradebex.androidsdk.service.versus.Versus
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class GetLocationThenStartSessionListener(var activity: Activity) : LocationListener {
    override fun onLocationChanged(location: Location?) {
        GpsHelper.currentLocation = location
        // A null location still yields an event, with null latitude and longitude; the end time is
        // read when the callback fires.
        val geoAnalytics = mutableMapOf(
            AnalyticsConstants.GEO_END_TIME_MS to System.currentTimeMillis(),
            AnalyticsConstants.GEO_LATITUDE to location?.latitude,
            AnalyticsConstants.GEO_LONGITUDE to location?.longitude
        )
        AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOCATION_REQUEST_TIMER_ENDED,geoAnalytics)

        //get events when location ready
        if (!Versus.Session.isActive()) {
            // Coordinates are narrowed from Double to Float, and a null location starts the
            // session with null coordinates.
            Versus.Session.start(location?.latitude?.toFloat(), location?.longitude?.toFloat())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(SessionStartSubscriber(activity = activity))
        }
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {}

    override fun onProviderEnabled(provider: String?) {}

    override fun onProviderDisabled(provider: String?) {}
}
