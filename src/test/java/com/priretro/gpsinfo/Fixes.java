package com.priretro.gpsinfo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

/** The phone's part in the tests and the start: the permission and the GPS fixes. */
final class Fixes {
    private Fixes() {
    }

    static void grantLocation() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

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
        return fix(lat, lon, 0, 0, 0, 1, System.currentTimeMillis());
    }

    static void deliver(Location fix) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
