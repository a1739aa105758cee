/*
 * Stand-in for the phone's GPS device under Robolectric: its ShadowLocationManager refuses the
 * GpsStatus calls above API 30, which a phone keeps for apps that target 30 or less. This shadow
 * keeps the GpsStatus listeners, answers getGpsStatus from the last satellite status simulated,
 * and tells the listeners the first-fix (3) and satellite-status (4) events.
 * Registered in src/test/resources/robolectric.properties.
 */
package stubs;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

@Implements(LocationManager.class)
public class ShadowGpsLocationManager extends ShadowLocationManager {
    private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();
    private GnssStatus lastStatus = new GnssStatus.Builder().build();
    private int timeToFirstFix;

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        if (!gpsStatusListeners.contains(listener)) {
            gpsStatusListeners.add(listener);
        }
        return true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Override
    public List<GpsStatus.Listener> getGpsStatusListeners() {
        return new ArrayList<>(gpsStatusListeners);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        return GpsStatus.create(lastStatus, timeToFirstFix);
    }

    @Override
    public void simulateGnssStatusFirstFix(int ttff) {
        super.simulateGnssStatusFirstFix(ttff);
        timeToFirstFix = ttff;
        tell(GpsStatus.GPS_EVENT_FIRST_FIX);
    }

    @Override
    public void simulateGnssStatus(GnssStatus status) {
        super.simulateGnssStatus(status);
        lastStatus = status;
        tell(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
    }

    private void tell(int event) {
        for (GpsStatus.Listener listener : getGpsStatusListeners()) {
            listener.onGpsStatusChanged(event);
        }
    }
}
