/*
 * Checks the main screen under Robolectric. A fix fills the readings, and satellite status sets
 * the seen/used count and the menu title. The permission request is handled on grant and on
 * denial, and each menu item starts its screen, does nothing or closes the app. The GPS status
 * shadow calls its listeners directly, so satellite asserts need no looper idle.
 */
package com.priretro.gpsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Grants permission before building so the readings start during setup, then idles the main
     * looper so work queued in setup has run.
     */
    private static MainActivity started() {
        Fixes.grantLocation();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    @Test
    public void aFixFillsTheReadings() {
        MainActivity a = started();

        // 07:05:59 UTC on 2024-01-01
        Fixes.deliver(Fixes.fix(19.4326779, -99.1332089, 12.5f, 271.8f, 2240.7, 5.9f, 1704092759000L));

        // The expected texts show how each value is cut. Accuracy 5.9 becomes 5, 12.5 m/s becomes
        // 45 km/h (12.5 × 3.6), and altitude 2240.7 becomes 2240. Coordinates keep six decimals
        // unrounded, and bearing 271.8 falls in the west sector O.
        assertEquals("5", text(a, R.id.txPresicion));
        assertEquals("45", text(a, R.id.txKmH));
        assertEquals("2240", text(a, R.id.txAltura));
        assertEquals("19.432677", text(a, R.id.txLatitud));
        assertEquals("-99.133208", text(a, R.id.txLongitud));
        assertEquals("O", text(a, R.id.txDireccion));
        assertEquals("07:05", text(a, R.id.txHora));

        // After the provider is switched off and on, both location and satellite updates must
        // still arrive: 10 m/s shows as 36.
        Fixes.turnGpsOffAndOn();
        Fixes.deliver(Fixes.fix(1, 2, 10f, 90f, 3, 4, 0));
        Fixes.gps().simulateGnssStatus(Fixes.satellites(9, 6));
        assertEquals("36", text(a, R.id.txKmH));
        assertEquals("9/6", text(a, R.id.txSatView));
    }

    @Test
    public void satellitesShowSeenAndUsedAndSetTheFixTitle() {
        MainActivity a = started();
        // The first-fix event alone sets the menu item's text to the OK title.
        Fixes.gps().simulateGnssStatusFirstFix(1200);
        assertEquals(a.getString(R.string.mnugpsstatok), text(a, R.id.mnugpsstat));

        Fixes.deliver(Fixes.fix(19.4326779, -99.1332089, 12.5f, 271.8f, 2240.7, 5.9f, 1704092759000L));
        Fixes.gps().simulateGnssStatus(Fixes.satellites(9, 6));
        assertEquals("9/6", text(a, R.id.txSatView));
        assertEquals("45", text(a, R.id.txKmH));

        // With no satellite used in the fix, the title returns to the plain text and every reading
        // falls back to "--".
        Fixes.gps().simulateGnssStatus(Fixes.satellites(4, 0));
        assertEquals("4/0", text(a, R.id.txSatView));
        assertEquals(a.getString(R.string.mnugpsstat), text(a, R.id.mnugpsstat));
        for (int id : new int[] {R.id.txPresicion, R.id.txKmH, R.id.txDireccion, R.id.txAltura,
                R.id.txHora, R.id.txLatitud, R.id.txLongitud}) {
            assertEquals("--", text(a, id));
        }

        // One used satellite out of five restores the OK title.
        Fixes.gps().simulateGnssStatus(Fixes.satellites(5, 1));
        assertEquals(a.getString(R.string.mnugpsstatok), text(a, R.id.mnugpsstat));
    }

    @Test
    public void withoutPermissionItAsksAndAGrantStartsTheReadings() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);

        Fixes.grantLocation();
        // The permission is granted in the shadow before the callback, so any check the screen
        // makes there finds it granted.
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_GRANTED});
        Fixes.deliver(Fixes.fix(1, 2, 10f, 90f, 3, 4, 0));
        assertEquals("36", text(a, R.id.txKmH));
        // Exactly one status listener shows that the grant started the readings; the shadow
        // ignores re-adding the same listener object.
        assertEquals(1, Fixes.gps().getGpsStatusListeners().size());
    }

    @Test
    public void aDeniedPermissionShowsTheNoticeWhoseOkClosesTheScreen() {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.onRequestPermissionsResult(1, new String[] {Manifest.permission.ACCESS_FINE_LOCATION},
                new int[] {PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        // Denial gives a toast and a notice, but the screen stays open until the notice's OK is
        // pressed.
        assertEquals("Permission denied to get your location", ShadowToast.getTextOfLatestToast());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.nolocationpermission),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertFalse(a.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void menuItemsOpenTheirScreensOrClose() {
        MainActivity a = started();
        // The satellite-status item is handled (true) yet starts no screen.
        assertTrue(shadowOf(a).clickMenuItem(R.id.mnugpsstat));
        assertNull(shadowOf(a).getNextStartedActivity());

        shadowOf(a).clickMenuItem(R.id.mnucompass);
        assertEquals(BearingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        Location last = Fixes.at(19.4326779, -99.1332089);
        Fixes.deliver(last);
        shadowOf(a).clickMenuItem(R.id.mnugeocoder);
        Intent geo = shadowOf(a).getNextStartedActivity();
        assertEquals(GeocoderActivity.class.getName(), geo.getComponent().getClassName());
        // The geocoder intent carries the last delivered fix as LAST_UBICA, compared here by
        // latitude.
        assertEquals(last.getLatitude(), ((Location) geo.getParcelableExtra("LAST_UBICA")).getLatitude(), 0);

        shadowOf(a).clickMenuItem(R.id.mnusalir);
        assertTrue(a.isFinishing());
        // Exit finishes the screen and leaves no GPS status listener registered.
        assertEquals(0, Fixes.gps().getGpsStatusListeners().size());
    }
}
