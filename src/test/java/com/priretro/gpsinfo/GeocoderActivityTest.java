/*
 * Exercises the map-and-address screen against a loopback map server and the shared address
 * geocoder shadow. A location yields a map bitmap and the nearest registered address, and no
 * address gives an error label, then a toast. Map and address redraw only at 150 m or more from
 * the last drawn point. Background work runs inline except in the test that queues it.
 */
package com.priretro.gpsinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stubs.MapServer;

@RunWith(RobolectricTestRunner.class)
public class GeocoderActivityTest {
    private HttpServer maps;

    @Before
    public void startMapServer() throws Exception {
        // start() also points the JVM's HTTP proxy at this server, so the app's map request is
        // answered locally with a plain PNG.
        maps = MapServer.start();
        // Runs each AsyncTask inline on the calling thread, so results are on screen once the
        // triggering call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void stopMapServer() {
        maps.stop(0);
    }

    private static void register(double lat, double lon, String line) {
        Fixes.registerAddress(lat, lon, line, "Ciudad de México", "México");
    }

    private static GeocoderActivity open(Intent intent) {
        Fixes.grantLocation();
        return Robolectric.buildActivity(GeocoderActivity.class, intent).setup().get();
    }

    private static Intent at(double lat, double lon) {
        return new Intent(RuntimeEnvironment.getApplication(), GeocoderActivity.class)
                .putExtra("LAST_UBICA", Fixes.at(lat, lon));
    }

    private static Drawable map(GeocoderActivity a) {
        return ((ImageView) a.findViewById(R.id.imgMapita)).getDrawable();
    }

    private static String text(GeocoderActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Runs the queued background jobs, empties the queue so a later call does not rerun them, then
     * idles the main looper so their results reach the views.
     */
    private static void runWorker(List<Runnable> worker) {
        worker.forEach(Runnable::run);
        worker.clear();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openedWithALocationShowsItsMapAndAddress() {
        List<Runnable> worker = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(worker::add);
        register(19.4326, -99.1332, "Plaza de la Constitución");
        register(19.4400, -99.1400, "Lejos");
        // The opening point is 0.0001° off the Plaza address on each axis and much farther from
        // Lejos, so the nearest-first geocoder returns Plaza.
        GeocoderActivity a = open(at(19.4327, -99.1331));
        // The screen is up before the worker has looked up the address, at the start and on a fix.
        assertEquals("", text(a, R.id.txDireccionMapa));
        runWorker(worker);

        Bitmap bitmap = ((BitmapDrawable) map(a)).getBitmap();
        // The map server draws whatever size the query asks for, so 800 × 600 is the size the
        // screen requested.
        assertEquals(800, bitmap.getWidth());
        assertEquals(600, bitmap.getHeight());
        assertEquals("Plaza de la Constitución\nCiudad de México\nMéxico\n", text(a, R.id.txDireccionMapa));

        Fixes.deliver(Fixes.at(19.4400, -99.1400));
        assertEquals("Plaza de la Constitución\nCiudad de México\nMéxico\n", text(a, R.id.txDireccionMapa));
        runWorker(worker);
        assertEquals("Lejos\nCiudad de México\nMéxico\n", text(a, R.id.txDireccionMapa));
    }

    @Test
    public void noAddressShowsTheErrorLabelAndOnAFixTheToast() {
        // No address is registered in this test, so the geocoder shadow answers with an empty
        // list.
        GeocoderActivity a = open(at(19.4327, -99.1331));
        assertEquals(a.getString(R.string.lblErrorGetAddress), text(a, R.id.txDireccionMapa));

        Fixes.deliver(Fixes.at(19.4347, -99.1331));
        assertEquals(a.getString(R.string.errorGetAddress), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fixesRedrawOnlyFrom150Metres() {
        register(19.4327, -99.1331, "Primera");
        register(19.4347, -99.1331, "Segunda");
        GeocoderActivity a = open(new Intent(RuntimeEnvironment.getApplication(), GeocoderActivity.class));
        Drawable pointer = map(a);

        Fixes.deliver(Fixes.at(19.4327, -99.1331));
        Drawable first = map(a);
        assertTrue(first instanceof BitmapDrawable && first != pointer);
        assertEquals("Primera\nCiudad de México\nMéxico\n", text(a, R.id.txDireccionMapa));

        Fixes.deliver(Fixes.at(19.4339, -99.1331));
        // 19.4339 is 0.0012° north of the first drawn point, about 132 m and under 150, so the map
        // stays the very same object.
        assertEquals("Hace 132 mts", text(a, R.id.txDistanciaHace));
        assertSame(first, map(a));

        Fixes.deliver(Fixes.at(19.4341, -99.1331));
        // Measured again from the first drawn point, since the 132 m fix did not move the
        // reference. At about 154 m the screen redraws, and Segunda (0.0006° away) beats Primera.
        assertEquals("Hace 154 mts", text(a, R.id.txDistanciaHace));
        assertEquals("Segunda\nCiudad de México\nMéxico\n", text(a, R.id.txDireccionMapa));

        Fixes.turnGpsOffAndOn();
        Fixes.deliver(Fixes.at(19.4345, -99.1331));
        // 44 m is measured from 19.4341, the last redraw, so the reference point survives the GPS
        // switch.
        assertEquals("Hace 44 mts", text(a, R.id.txDistanciaHace));
    }

    @Test
    public void withoutPermissionTheNoticeOkClosesTheScreen() {
        GeocoderActivity a = Robolectric.buildActivity(GeocoderActivity.class).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }
}
