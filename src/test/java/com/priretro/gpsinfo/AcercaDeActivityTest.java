/*
 * Checks the about path end to end under Robolectric. A tap on the main menu's about item must
 * start AcercaDeActivity, and that screen must show the app's name, version and description as the
 * first child of its content view.
 */
package com.priretro.gpsinfo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AcercaDeActivityTest {

    @Test
    public void theAboutItemOpensTheAboutText() {
        Fixes.grantLocation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.mnuacercade);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(AcercaDeActivity.class.getName(), next.getComponent().getClassName());

        // Building the screen from the intent the tap produced keeps the test on what the menu
        // actually launched, not on a fresh intent.
        AcercaDeActivity about = Robolectric.buildActivity(AcercaDeActivity.class, next).setup().get();
        ViewGroup content = about.findViewById(android.R.id.content);
        assertEquals("GPS Info\nVersión 1.0\n\nLecturas del GPS, brújula y mapa con dirección.",
                ((TextView) content.getChildAt(0)).getText().toString());
    }
}
