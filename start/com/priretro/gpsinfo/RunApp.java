package com.priretro.gpsinfo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.MapServer;

/**
 * The app's start. Robolectric is the phone here; this class does the phone's part and no more: it
 * grants the fine-location permission, launches MainActivity, delivers a satellite status, taps a
 * menu item and delivers GPS fixes, printing the screen in front after each. It starts the map
 * stand-in and points the JVM's HTTP proxy at it. System properties, each optional:
 * <pre>
 *   satellites  SEEN/USED, e.g. 9/6
 *   fixes       lat,lon,speed m/s,bearing,altitude m,accuracy m,time ms;...
 *   menu        a menu item's id: mnugpsstat, mnucompass, mnugeocoder, mnuacercade or mnusalir
 *   menuAfter   how many fixes come before the tap (0)
 *   addresses   lat,lon,address line,locality,country;...  (the geocoder's answers)
 * </pre>
 * Run it with {@code mvn -q test -Dtest=RunApp -Dfixes=...}.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

    @Test
    public void run() throws Exception {
        HttpServer maps = MapServer.start();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        for (String a : list("addresses")) {
            String[] f = a.split(",");
            Fixes.registerAddress(Double.parseDouble(f[0]), Double.parseDouble(f[1]), f[2], f[3], f[4]);
        }

        Fixes.grantLocation();
        Activity front = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        String satellites = System.getProperty("satellites");
        if (satellites != null) {
            String[] counts = satellites.split("/");
            Fixes.gps().simulateGnssStatus(Fixes.satellites(Integer.parseInt(counts[0]), Integer.parseInt(counts[1])));
            print("satellites " + satellites, front);
        }

        String menu = System.getProperty("menu");
        List<String> fixes = list("fixes");
        for (int i = 0; i <= fixes.size(); i++) {
            if (menu != null && i == Integer.getInteger("menuAfter", 0)) {
                shadowOf(front).clickMenuItem(front.getResources().getIdentifier(menu, "id", front.getPackageName()));
                Intent next = shadowOf(front).getNextStartedActivity();
                if (next != null) {
                    Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    front = Robolectric.buildActivity(screen, next).setup().get();
                }
                print("menu " + menu, front);
            }
            if (i < fixes.size()) {
                double[] v = Arrays.stream(fixes.get(i).split(",")).mapToDouble(Double::parseDouble).toArray();
                if (i == 0) {
                    Fixes.gps().simulateGnssStatusFirstFix(0);
                }
                Fixes.deliver(Fixes.fix(v[0], v[1], (float) v[2], (float) v[3], v[4], (float) v[5], (long) v[6]));
                print("fix " + fixes.get(i), front);
            }
        }
        maps.stop(0);
    }

    private static List<String> list(String property) {
        String value = System.getProperty(property, "").trim();
        return value.isEmpty() ? new ArrayList<>() : Arrays.asList(value.split(";"));
    }

    private static void print(String step, Activity front) {
        System.out.println("== after " + step + ": " + front.getClass().getSimpleName()
                + (front.isFinishing() ? " (closed)" : ""));
        print(front.getWindow().getDecorView());
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
    }

    private static void print(View v) {
        String name = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) + ": " : "";
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + name + ((TextView) v).getText().toString().replace("\n", " | "));
        } else if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            ImageView img = (ImageView) v;
            System.out.println("  " + name + img.getDrawable().getIntrinsicWidth() + "x"
                    + img.getDrawable().getIntrinsicHeight() + " image, turned " + (int) img.getRotation());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                print(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
