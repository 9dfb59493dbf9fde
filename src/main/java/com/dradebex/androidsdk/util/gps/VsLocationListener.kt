/*
 * A single shared listener that GpsHelper uses when no custom listener is given. It stores each
 * fix as GpsHelper's current location and reports the fix's coordinates with the current time as a
 * LOCATION_COORDINATES event. It never unregisters itself and ignores provider status changes, so
 * under repeated updates it reports every fix.
 */
package com.dradebex.androidsdk.util.gps

import android.location.Location
import android.location.LocationListener
import android.os.Bundle
import com.dradebex.androidsdk.constants.AnalyticsConstants
import com.dradebex.androidsdk.service.AnalyticsService

/**
 * This is our custom LocationListener to set the static currentLocation in the
 * GpsHelper class and track the received coordinates
 *
 */
object VsLocationListener : LocationListener {
    override fun onLocationChanged(location: Location?) {

        GpsHelper.currentLocation = location
        // A null location still produces an event, with null latitude and longitude.
        val coordinateMap = mutableMapOf(
            AnalyticsConstants.GEO_LATITUDE to location?.latitude,
            AnalyticsConstants.GEO_LONGITUDE to location?.longitude,
            AnalyticsConstants.GEO_END_TIME_MS to System.currentTimeMillis()
        )


        AnalyticsService.trackSDKEvent(AnalyticsService.Event.LOCATION_COORDINATES,coordinateMap)
    }

    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {

    }

    override fun onProviderEnabled(provider: String?) {

    }

    override fun onProviderDisabled(provider: String?) {

    }
}
