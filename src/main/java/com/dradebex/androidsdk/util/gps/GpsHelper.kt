/*
 * Keeps process-wide location state in a companion object: a lazily created LocationManager and
 * the latest Location, which this helper and the listeners in this package all write. Provider
 * choice goes through getBestProvider, which prefers GPS over network and returns null when
 * neither is enabled. Every request path checks that result together with the fine-location
 * permission before using the manager. requestLocationUpdates and requestSingleUpdate register a
 * listener, VsLocationListener by default, and seed currentLocation from the last known fix.
 * getSingleUpdate wraps a one-shot fix in an RxJava Single that reuses a recent cached fix.
 */
package com.dradebex.androidsdk.util.gps

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import android.util.Log
import com.dradebex.androidsdk.service.AnalyticsService
import io.reactivex.Single

class GpsHelper {

    companion object {

        /**
         * Shared latest fix: set by the listeners, by requestUpdates from the last known location
         * and by getSingleUpdate's own listener, and null until one of them runs.
         * getSingleUpdate's cached-fix path leaves it unchanged.
         */
        internal var currentLocation: Location? = null
        /**
         * Created on demand from whichever context reaches a method first, then reused by every
         * method until nullLocationManager resets it.
         */
        internal var locationManager: LocationManager? = null

        /**
         * The maximum age of a location returned from [getSingleUpdate], in milliseconds.
         */
        const val MAX_LOCATION_AGE_MS: Int = 60 * 60 * 1000

        /**
         * This enum represents the 2 type of device location request that can be initiated.
         */
        private enum class LocationRequest {SINGLE, MULTI}

        /**
         * Maps the provider that getBestProvider picks to an event: GPS gives GEOLOCATION_GPS,
         * network gives GEOLOCATION_NETWORK, and null or any other provider gives
         * GEOLOCATION_NONE.
         */
        private fun getProperEvent(context: Context): AnalyticsService.Event{
            val locationType: String? = getBestProvider(context)
            if(locationType != null){
                when (locationType) {
                    LocationManager.GPS_PROVIDER -> return AnalyticsService.Event.GEOLOCATION_GPS
                    LocationManager.NETWORK_PROVIDER -> return AnalyticsService.Event.GEOLOCATION_NETWORK
                }
            }
            return AnalyticsService.Event.GEOLOCATION_NONE
        }

        private fun requestAccessCoarseLocationPermission(activity: Activity) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf<String>(Manifest.permission.ACCESS_COARSE_LOCATION), 1
            )
        }

        /**
         * Shows the system permission dialog with request code 1; the outcome arrives in the
         * activity's onRequestPermissionsResult, not here.
         */
        private fun requestAccessFineLocationPermission(activity: Activity) {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf<String>(Manifest.permission.ACCESS_FINE_LOCATION), 1
            )
        }

        /**
         * Registers a listener for one fix or for repeated fixes from the best provider, then
         * reports that provider to analytics. No request is made and no event is sent when no
         * provider is enabled or fine location is not granted, and the lint suppression relies on
         * that check.
         */
        @SuppressLint("MissingPermission")
        private fun requestUpdates(
            locationRequest: LocationRequest,
            context: Context,
            customLocationListener: LocationListener?
        ) {
            val hasPermission: Int =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

            if (getBestProvider(context) != null && hasPermission == PackageManager.PERMISSION_GRANTED) {
                // getBestProvider has just created the manager if it was missing, so this branch
                // normally does nothing.
                if (locationManager == null) {
                    locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                }

                // Without a custom listener, fixes go to the shared VsLocationListener object, so
                // all default callers register the same instance.
                val locationListener = customLocationListener ?: VsLocationListener
                when (locationRequest) {
                    // A null Looper delivers the callback on the calling thread's looper, so the
                    // caller must be on a thread that has one, such as the main thread.
                    LocationRequest.SINGLE -> locationManager?.requestSingleUpdate(
                        getBestProvider(context),
                        locationListener,
                        null
                    )
                    // A minimum time of zero and a minimum distance of zero ask for every fix the
                    // provider produces, until removeUpdates is called with this same listener.
                    LocationRequest.MULTI -> locationManager?.requestLocationUpdates(
                        getBestProvider(context),
                        0L,
                        0f,
                        locationListener
                    )
                }

                // Use the last known location until the listener reports a new one.
                currentLocation = locationManager?.getLastKnownLocation(getBestProvider(context))
                // getProperEvent asks getBestProvider again, so the event reflects provider
                // settings at this moment.
                AnalyticsService.trackSDKEvent(getProperEvent(context))
            }
        }

        /**
         * Example: with GPS off and network on, this returns NETWORK_PROVIDER. With both off it
         * returns null, and then requestUpdates does nothing while getSingleUpdate fails.
         */
        fun getBestProvider(context: Context): String? {
            if (locationManager == null) {
                locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }

            // GPS is preferred over the network provider.
            if (isGpsEnabled(context)) {
                return LocationManager.GPS_PROVIDER
            } else if (isNetworkEnabled(context)) {
                return LocationManager.NETWORK_PROVIDER
            }

            return null
        }

        /**
         * Returns the cached fix whenever one exists, however old. The provider's last known
         * location, which may itself be null, is read only when the cache is empty and both
         * permission and a provider are present.
         */
        fun getLastKnownGpsCoordinates(context: Context): Location? {
            if (locationManager == null) {
                locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }

            // Check for permission again.
            val hasPermission =
                ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)

            if (null == currentLocation && getBestProvider(context) != null
                && hasPermission == PackageManager.PERMISSION_GRANTED) {
                currentLocation = locationManager?.getLastKnownLocation(getBestProvider(context))
            }
            Log.i(GpsHelper::class.java.simpleName, "Lat: ${currentLocation?.latitude} Long: ${currentLocation?.longitude}")
            return currentLocation
        }

        /**
         * Post a request for a one-time location update that calls back asynchronously with the
         * device's location.
         * @param context
         * @return Single
         */
        fun getSingleUpdate(context: Context): Single<Location> {
            // Nothing runs until subscription, and each subscription checks permission and
            // provider again and builds its own listener.
            return Single.create { emitter ->
                val locationListener = object : LocationListener {
                    // A null fix becomes an error, so the Single only succeeds with a real
                    // Location.
                    override fun onLocationChanged(location: Location?) {
                        if (location == null) {
                            emitter.onError(IllegalStateException("LocationManager returned a null location"))
                        } else {
                            currentLocation = location
                            emitter.onSuccess(location)
                        }
                    }

                    override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) = Unit

                    override fun onProviderEnabled(provider: String?) = Unit

                    // A provider switched off during the request ends the Single with an
                    // IllegalAccessError.
                    override fun onProviderDisabled(provider: String?) {
                        emitter.onError(IllegalAccessError("Requested location provider is disabled"))
                    }
                }

                val hasPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                // getBestProvider creates the manager itself, so the manager is already set when
                // the !! calls below use it.
                val locationProvider = getBestProvider(context)

                if (locationManager == null) {
                    locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                }

                // Fails at once, without registering anything, when no provider is enabled or fine
                // location is not granted.
                if (null == locationProvider || hasPermission != PackageManager.PERMISSION_GRANTED) {
                    emitter.onError(IllegalAccessError("No location providers available"))
                } else {
                    // The location that we return may have been fixed some time ago.
                    // If the fix exists and is recent enough, we can return it immediately.
                    // If there's no last-known location, or the last-known location is too
                    // old, we must request a new fix and wait for it.

                    val lastKnownLocation = locationManager!!.getLastKnownLocation(locationProvider)

                    // Example: a fix from 30 minutes ago (1,800,000 ms) is returned as is, but one
                    // from exactly 60 minutes ago (3,600,000 ms) is not, because the test uses >=.
                    if (null == lastKnownLocation || System.currentTimeMillis() - lastKnownLocation.time >= MAX_LOCATION_AGE_MS) {
                        // The provider is looked up again here, so it can differ from
                        // locationProvider if settings changed in between.
                        locationManager!!.requestSingleUpdate(
                            getBestProvider(context),
                            locationListener,
                            null
                        )
                        // Cancel location request if it was disposed
                        emitter.setCancellable {
                            // RxJava runs this on disposal and after onSuccess or onError, so the
                            // listener is unregistered however the Single ends.
                            locationManager!!.removeUpdates(locationListener)
                        }
                    } else {
                        // The cached fix is returned without updating currentLocation, and no
                        // cancellable is needed because no listener was registered.
                        emitter.onSuccess(lastKnownLocation)
                    }
                }
            }
        }

        fun hasAccessFineLocationPermission(context: Context): Boolean {
            return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        }

        /**
         * Checks only fine location, so an app granted only coarse location counts as having no
         * permission.
         */
        fun hasLocationPermission(context: Context): Boolean {
            return hasAccessFineLocationPermission(context)
        }

        /**
         * Reports whether the GPS provider is switched on in settings; it says nothing about
         * permission or whether a fix is available.
         */
        @SuppressLint("MissingPermission")
        fun isGpsEnabled(context: Context): Boolean {
            if (locationManager == null) {
                locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }

            return locationManager!!.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }

        @SuppressLint("MissingPermission")
        fun isNetworkEnabled(context: Context): Boolean {
            if (locationManager == null) {
                locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            }

            return locationManager!!.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        }

        /**
         * The next call to any method here fetches a fresh manager from the context it is given.
         */
        fun nullLocationManager() {
            locationManager = null
        }

        /**
         * Only fine location is requested, which matches the check in hasLocationPermission.
         */
        fun requestLocationPermission(activity: Activity) {
            requestAccessFineLocationPermission(activity)
        }

        @JvmOverloads
        fun requestLocationUpdates(activity: Activity, customLocationListener: LocationListener? = null) {
            requestUpdates(LocationRequest.MULTI, activity, customLocationListener)
        }

        /**
         * Single-fix counterpart that accepts any Context, while the repeated form requires an
         * Activity.
         */
        @JvmOverloads
        fun requestSingleUpdate(context: Context, customLocationListener: LocationListener? = null) {
            requestUpdates(LocationRequest.SINGLE, context, customLocationListener)
        }
    }
}
