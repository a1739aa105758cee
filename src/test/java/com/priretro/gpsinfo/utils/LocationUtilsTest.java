/*
 * Pins down LocationUtils. Distances come in kilometres or miles rounded to two decimals, or in
 * whole metres below one unit. Compass names are checked at sector edges, across north and for a
 * negative angle. The GPS, network and combined permission checks are checked with none, one and
 * both permissions granted.
 */
package com.priretro.gpsinfo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationUtilsTest {
    /** Metres in one degree of longitude on the equator. */
    private static final double METRES_PER_DEGREE = 6378137 * Math.PI / 180;

    private static double distanceEast(double metres, int unit) {
        // New locations start at 0,0, so from sits on the equator at the prime meridian.
        Location from = new Location("gps");
        Location to = new Location("gps");
        to.setLongitude(metres / METRES_PER_DEGREE);
        return LocationUtils.calculateDistance(from, to, unit);
    }

    @Test
    public void calculateDistanceInKilometresMilesOrWholeMetres() {
        // 2345.678 m is 2.345678 km, rounded to 2.35. 5000 m is about 3.107 mi, giving 3.11, and
        // 1700 m is about 1.056 mi, giving 1.06.
        assertEquals(2.35, distanceEast(2345.678, Units.KILOMETROS), 1e-9);
        assertEquals(3.11, distanceEast(5000, Units.MILLAS), 1e-9);
        assertEquals(1.06, distanceEast(1700, Units.MILLAS), 1e-9);
        // Below one unit the result is whole metres with the fraction dropped. 850.7 m gives 850,
        // and 1500.4 m, under a mile of 1609.344 m, gives 1500.
        assertEquals(850, distanceEast(850.7, Units.KILOMETROS), 1e-9);
        assertEquals(1500, distanceEast(1500.4, Units.MILLAS), 1e-9);
    }

    @Test
    public void directionsAtSectorEdgesAcrossNorthAndBelowZero() {
        // Sectors are 22.5° wide and centred on each point, so N ends at 11.25 inclusive and NNE
        // starts just above it; E spans 78.75 to 101.25.
        assertEquals("N", LocationUtils.getDirectionByDegrees(11.25));
        assertEquals("NNE", LocationUtils.getDirectionByDegrees(11.26));
        assertEquals("E", LocationUtils.getDirectionByDegrees(101.25));
        assertEquals("ESE", LocationUtils.getDirectionByDegrees(101.26));
        assertEquals("SSO", LocationUtils.getDirectionByDegrees(200));
        assertEquals("NNO", LocationUtils.getDirectionByDegrees(348.75));
        assertEquals("N", LocationUtils.getDirectionByDegrees(348.76));
        assertEquals("N", LocationUtils.getDirectionByDegrees(0));
        // −30 gives N, not NNO as 330° would.
        assertEquals("N", LocationUtils.getDirectionByDegrees(-30));
    }

    @Test
    public void permissionChecksWithNoneOneAndBothGranted() {
        Application c = RuntimeEnvironment.getApplication();
        assertFalse(LocationUtils.hasGPSLocationPermission(c));
        assertFalse(LocationUtils.hasNetworkLocationPermission(c));
        assertFalse(LocationUtils.hasAllLocationPermissions(c));

        shadowOf(c).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(LocationUtils.hasGPSLocationPermission(c));
        assertFalse(LocationUtils.hasNetworkLocationPermission(c));
        assertFalse(LocationUtils.hasAllLocationPermissions(c));

        shadowOf(c).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(LocationUtils.hasNetworkLocationPermission(c));
        assertTrue(LocationUtils.hasAllLocationPermissions(c));
    }
}
