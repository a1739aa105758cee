/*
 * Stand-in for the phone's geocoder under Robolectric, whose own ShadowGeocoder keeps its answers
 * per Geocoder object while the app makes a new Geocoder for every lookup. Addresses registered
 * here, each with its latitude and longitude, serve every Geocoder: getFromLocation answers the
 * registered addresses nearest to the asked point, up to maxResults, and an empty list when none
 * is registered. Registered in src/test/resources/robolectric.properties.
 */
package stubs;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

@Implements(Geocoder.class)
public class ShadowAddressGeocoder {
    private static final List<Address> addresses = new ArrayList<>();

    public static void register(Address address) {
        addresses.add(address);
    }

    @Resetter
    public static void reset() {
        addresses.clear();
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> nearest = new ArrayList<>(addresses);
        nearest.sort(Comparator.comparingDouble(a -> distance(a, latitude, longitude)));
        return new ArrayList<>(nearest.subList(0, Math.min(maxResults, nearest.size())));
    }

    private static float distance(Address address, double latitude, double longitude) {
        float[] results = new float[1];
        Location.distanceBetween(latitude, longitude, address.getLatitude(), address.getLongitude(), results);
        return results[0];
    }
}
