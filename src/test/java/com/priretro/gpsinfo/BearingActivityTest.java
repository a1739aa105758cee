/*
 * Drives the compass screen with simulated GPS fixes. One fix must turn the compass image and fill
 * the labels. Updates must stop between pause/stop and restart/resume, and must keep arriving
 * after the GPS provider is switched off and on. Without the location permission, a notice must
 * appear whose OK closes the screen.
 */
package com.priretro.gpsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BearingActivityTest {

    private static String text(BearingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aFixTurnsTheCompassAndFillsTheLabels() {
        Fixes.grantLocation();
        BearingActivity a = Robolectric.buildActivity(BearingActivity.class).setup().get();

        // Speed 10 m/s is expected as 36 km/h (10 × 3.6). Bearing 271.8 shows as 271, and the
        // image rotation 89 is 360 − 271.
        Fixes.deliver(Fixes.fix(19.4326779, -99.1332089, 10f, 271.8f, 0, 1, 0));

        assertEquals(89f, a.findViewById(R.id.imgCompass).getRotation(), 0f);
        assertEquals("271° O", text(a, R.id.txDireccionBearing));
        // The coordinates are cut, not rounded, to six decimals: 19.4326779 becomes 19.432677 and
        // −99.1332089 becomes −99.133208.
        assertEquals("Latitud: 19.432677", text(a, R.id.txLatBearing));
        assertEquals("Longitud: -99.133208", text(a, R.id.txLonBearing));
        assertEquals("Km/h: 36", text(a, R.id.txVelocidadBearing));
    }

    @Test
    public void leavingStopsTheUpdatesAndComingBackStartsThem() {
        Fixes.grantLocation();
        ActivityController<BearingActivity> c = Robolectric.buildActivity(BearingActivity.class).setup();

        c.pause().stop();
        Fixes.deliver(Fixes.fix(1, 2, 0, 90f, 0, 1, 0));
        // An empty label shows that the fix sent while the screen was stopped changed nothing.
        assertEquals("", text(c.get(), R.id.txDireccionBearing));

        c.restart().start().resume();
        Fixes.deliver(Fixes.fix(1, 2, 0, 90f, 0, 1, 0));
        assertEquals("90° E", text(c.get(), R.id.txDireccionBearing));

        // The updates that resumed above must keep flowing after the provider is switched off and
        // on again.
        Fixes.turnGpsOffAndOn();
        Fixes.deliver(Fixes.fix(1, 2, 0, 180f, 0, 1, 0));
        assertEquals("180° S", text(c.get(), R.id.txDireccionBearing));
    }

    @Test
    public void withoutPermissionTheNoticeOkClosesTheScreen() {
        BearingActivity a = Robolectric.buildActivity(BearingActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.nolocationpermission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets any work the click queued run before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
