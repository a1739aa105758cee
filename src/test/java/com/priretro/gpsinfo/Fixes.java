/*
 * Test helpers that play the phone's side. They grant fine location, build GPS Location fixes, and
 * push fixes and provider switches through the location-manager shadow. They also build GnssStatus
 * satellite lists and register addresses in the static list the geocoder shadow answers from. The
 * delivery helpers idle the main looper afterwards, so callbacks queued there have run when the
 * caller asserts.
 */
package com.priretro.gpsinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Address;
import android.location.GnssStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Locale;

import stubs.ShadowAddressGeocoder;

/**
 * The phone's part in the tests and the start: the permission, the GPS fixes and satellites, and
 * the geocoder's addresses.
 */
final class Fixes {
    private Fixes() {
    }

    static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Every field is set explicitly, so a test controls exactly what the screens read; time is in
     * milliseconds since the epoch.
     */
    static Location fix(double lat, double lon, float speed, float bearing, double alt, float acc, long time) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setSpeed(speed);
        l.setBearing(bearing);
        l.setAltitude(alt);
        l.setAccuracy(acc);
        l.setTime(time);
        return l;
    }

    static Location at(double lat, double lon) {
        // Speed, bearing and altitude 0, accuracy 1 and the current clock fill the fields that a
        // test of positions does not care about.
        return fix(lat, lon, 0, 0, 0, 1, System.currentTimeMillis());
    }

    static ShadowLocationManager gps() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE));
    }

    static void deliver(Location fix) {
        // Without the idle, listeners that receive the location on the main looper would not have
        // run yet, and assertions would still see the old text.
        gps().simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The user turns the GPS off and on again. */
    static void turnGpsOffAndOn() {
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        gps().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Idling lets the provider-change callbacks for both switches run before the next fix is
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A status of GPS satellites 1 to seen, of which 1 to used are used in the fix. */
    static GnssStatus satellites(int seen, int used) {
        GnssStatus.Builder b = new GnssStatus.Builder();
        for (int i = 1; i <= seen; i++) {
            // Signal, elevation and azimuth are fixed at 30, 45 and 90, since only the seen and
            // used counts matter; a used count above seen simply marks every seen satellite as
            // used.
            b.addSatellite(GnssStatus.CONSTELLATION_GPS, i, 30f, 45f, 90f, true, true, i <= used, false, 0f, false, 0f);
        }
        return b.build();
    }

    static void registerAddress(double lat, double lon, String line, String locality, String country) {
        Address a = new Address(Locale.getDefault());
        a.setLatitude(lat);
        a.setLongitude(lon);
        a.setAddressLine(0, line);
        a.setLocality(locality);
        a.setCountryName(country);
        // The list is static and serves every Geocoder; the shadow's resetter clears it between
        // tests.
        ShadowAddressGeocoder.register(a);
    }
}
