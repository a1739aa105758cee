/*
 * Main screen that shows live GPS readings: accuracy, speed in km/h, altitude, latitude,
 * longitude, a direction name and the fix time in UTC, plus how many satellites are seen and how
 * many are used in the fix. The activity is itself the GpsStatus.Listener and also owns a
 * MyLocationListener. launchListeners registers both when permission is held and otherwise asks
 * for ACCESS_FINE_LOCATION, after which onRequestPermissionsResult registers them or shows a
 * closing dialog. onStop removes both listeners and onRestart adds them again. Each fix is kept in
 * lastLoc, which the menu passes to GeocoderActivity. Whenever no satellite is used in the fix,
 * the readings are reset to "--".
 */
package com.priretro.gpsinfo;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priretro.gpsinfo.utils.LocationUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class MainActivity extends AppCompatActivity implements GpsStatus.Listener  {
    private static final String TAG = "GPS";

    private LocationManager lm;
    private MyLocationListener mll;
    /**
     * Latest fix from MyLocationListener, or null before the first one. The geocoder menu item
     * passes it even when null, and GeocoderActivity then waits for its own GPS fix.
     */
    private Location lastLoc;
    /**
     * Request code sent with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)  {

        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        mll = new MyLocationListener();
        lm = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // Starts null so the geocoder screen gets no location until a fix arrives.
        lastLoc = null;

        launchListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Adds back the listeners that onStop removed.
        launchListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopListeners();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // True when the item id is handled here. Other ids fall through to the superclass.
        boolean p = true;

        switch (id) {
            case R.id.mnusalir:
                // Listeners are removed before finishing, so GPS updates stop right away rather
                // than at onStop.
                stopListeners();
                finish();
                break;
            case R.id.mnuacercade:
                Intent ei = new Intent(MainActivity.this, AcercaDeActivity.class);
                startActivity(ei);
                break;
            case R.id.mnucompass:
                Intent gi = new Intent(this, BearingActivity.class);
                startActivity(gi);
                break;
            // Selecting the status item does nothing. Its title only reports fix state and is set
            // in onGpsStatusChanged.
            case R.id.mnugpsstat:
                break;
            case R.id.mnugeocoder:
                Intent ggi = new Intent(this, GeocoderActivity.class);
                // Location is Parcelable, so the fix travels in the intent and is read back under
                // the same key.
                ggi.putExtra("LAST_UBICA", lastLoc);
                startActivity(ggi);
                break;
            default:
                p = false;
        }

        if (p) {
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    //GpsStatus.Listener
    @Override
    public void onGpsStatusChanged(int i) {
        // Only the first-fix and satellite-status events change the screen. All other events are
        // ignored.
        switch (i) {
            case GpsStatus.GPS_EVENT_FIRST_FIX:
                // The menu item view is found only when it is shown in the action bar, so null
                // means it is not on screen and the title is left alone.
                ActionMenuItemView mim = (ActionMenuItemView)findViewById(R.id.mnugpsstat);
                if (mim != null) {
                    mim.setTitle(getString(R.string.mnugpsstatok));
                }
                break;
            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // The counts start at zero on every event, so they describe only the current
                // status report.
                int satellites = 0;
                int satellitesInFix = 0;
                // Without permission both counts stay 0, which shows "0/0" and resets the readings
                // below.
                if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
                    GpsStatus es = lm.getGpsStatus(null);
                    Iterable<GpsSatellite> ss = es.getSatellites();
                    // Every listed satellite counts as seen, and only those with usedInFix count
                    // toward the second number.
                    for (GpsSatellite satellite : ss) {
                        satellites++;
                        if (satellite.usedInFix()) {
                            satellitesInFix++;
                        }
                    }
                }

                // For example, 9 satellites seen and 6 used gives "9/6".
                String satTxt = "" + satellites + "/" + satellitesInFix;
                TextView tx = (TextView)findViewById(R.id.txSatView);

                if (tx != null) {
                    tx.setText(satTxt);
                }
                //revisamos si hay satellites , si no hay cambiamos el estado
                //del menú


                ActionMenuItemView mim2 = (ActionMenuItemView)findViewById(R.id.mnugpsstat);
                TextView txPresicion = (TextView)findViewById(R.id.txPresicion);
                TextView txVelocidad = (TextView)findViewById(R.id.txKmH);
                TextView txDireccion = (TextView)findViewById(R.id.txDireccion);
                TextView txAltura = (TextView)findViewById(R.id.txAltura);
                TextView txHora = (TextView)findViewById(R.id.txHora);
                TextView txLatitud = (TextView)findViewById(R.id.txLatitud);
                TextView txLongitud = (TextView)findViewById(R.id.txLongitud);

                // One satellite used in the fix is enough to mark the status item as OK. With
                // none, the title returns to its default and every reading shows "--" until a new
                // fix fills them.
                if (satellitesInFix > 0) {
                    if (mim2 != null) {
                        mim2.setTitle(getString(R.string.mnugpsstatok));
                    }
                } else {
                    if (mim2 != null) {
                        mim2.setTitle(getString(R.string.mnugpsstat));
                    }
                    if (txPresicion != null) {
                        txPresicion.setText("--");
                    }
                    if (txVelocidad != null) {
                        txVelocidad.setText("--");
                    }
                    if (txDireccion != null) {
                        txDireccion.setText("--");
                    }
                    if (txAltura != null) {
                        txAltura.setText("--");
                    }
                    if (txHora != null) {
                        txHora.setText("--");
                    }
                    if (txLatitud != null) {
                        txLatitud.setText("--");
                    }
                    if (txLongitud != null) {
                        txLongitud.setText("--");
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The permission request is asynchronous, so nothing is registered on that path until
     * onRequestPermissionsResult grants it.
     */
    private void launchListeners() {
        if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
            // The status listener and the location listener are added together, and stopListeners
            // removes both.
            lm.addGpsStatusListener(this);
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mll);
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    MY_PERMISSIONS_REQUEST_LOCATION);
        }
    }

    /**
     * If permission was revoked, there is nothing to remove and the activity is finished.
     */
    private void stopListeners() {
        if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
            lm.removeUpdates(mll);
            lm.removeGpsStatusListener(this);
        } else {
            finish();
        }
    }

    //Listener para obtener datos del GPS
    private class MyLocationListener implements LocationListener {
        //recibimos el evento con una nueva Localizacion
        public void onLocationChanged(Location location) {
            // Saved before the views are filled so the geocoder menu always gets the newest fix.
            lastLoc = location;
            //obtenemos la presición en metros
            TextView txPrecision = (TextView)findViewById(R.id.txPresicion);
            // Accuracy in metres, truncated to a whole number.
            txPrecision.setText(""+(int)(location.getAccuracy()));
            //obtenemos la velocidad en km/h
            double vel = location.getSpeed() * 60.0f * 60.0f / 1000.0f;
            TextView txKmh = (TextView)findViewById(R.id.txKmH);
            // The cast truncates: 12.5 m/s × 3600 / 1000 = 45.0 km/h shows 45, and 3.0 m/s gives
            // 10.8, which shows 10.
            txKmh.setText(""+(int)vel);

            //obtenemos la altura
            TextView txAltura = (TextView)findViewById(R.id.txAltura);
            txAltura.setText(""+(int)(location.getAltitude()));

            //Obtenemos la latitud
            double lat = (int)(location.getLatitude() * 1E6) / 1E6;
            // Scaling by 1E6, truncating and dividing keeps six decimals, cutting toward zero:
            // -34.6037229 becomes -34.603722. Longitude at most 180 scales to 180,000,000, which
            // still fits in an int.
            TextView txLatitud = (TextView)findViewById(R.id.txLatitud);
            txLatitud.setText(""+lat);
            //obtenemos la longitud
            double lon = (int)( location.getLongitude() * 1E6) / 1E6;
            TextView txLongitud = (TextView)findViewById(R.id.txLongitud);
            txLongitud.setText(""+lon);
            //obtenemos la direccion
            double grados = (location.getBearing());

            //obtenemos el control para escribir en él la direccion
            TextView txDireccion = (TextView)findViewById(R.id.txDireccion);
            // The bearing in degrees is turned into a direction name by LocationUtils.
            txDireccion.setText(LocationUtils.getDirectionByDegrees(grados));

            //ahora para la hora (en GMT-0)
            Date d = new Date(location.getTime());
            //objeto calendario con zona horaria UTC
            Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            //asignamos la hora
            c.setTime(d);

            // The fix time is read in UTC, so the shown hour does not follow the device time zone.
            TextView txHora = (TextView)findViewById(R.id.txHora);
            String h="";
            String m="";
            // Hours and minutes under 10 get a leading zero, so hour 7 and minute 5 show as
            // "07:05".
            if (c.get(Calendar.HOUR_OF_DAY)>=10) {
                h = ""+c.get(Calendar.HOUR_OF_DAY);
            } else {
                h = "0" + c.get(Calendar.HOUR_OF_DAY);
            }
            if (c.get(Calendar.MINUTE)>=10) {
                m = ""+c.get(Calendar.MINUTE);
            } else {
                m = "0" + c.get(Calendar.MINUTE);
            }
            txHora.setText(h + ":" + m);
        }

        /**
         * Nothing is cleared when GPS is disabled. The satellite-status path resets the readings
         * once no satellite is in the fix.
         */
        public void onProviderDisabled(String s) {

        }

        /**
         * Enabling the provider adds both listeners again, the same as a status change.
         */
        public void onProviderEnabled(String s) {
            // Enabling the provider adds both listeners again, like a status change.
            launchListeners();
        }

        /**
         * Each status change calls launchListeners, which registers both listeners again or asks
         * for permission if it is missing.
         */
        public void onStatusChanged(String s, int i, Bundle bundle) {
            launchListeners();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults)  {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array is treated as a denial, which happens when the
                // request is interrupted.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    // Does the same registration as launchListeners, without checking permission
                    // again.
                    lm.addGpsStatusListener(this);
                    lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mll);

                } else {

                    // permission denied, show a message to the user
                    Toast.makeText(this, "Permission denied to get your location", Toast.LENGTH_SHORT).show();

                    // Same closing dialog as in the other screens. OK is the only way out, and it
                    // finishes this activity.
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.myDialog));
                    alertDialogBuilder.setTitle("Aviso");

                    // set dialog message
                    alertDialogBuilder
                            .setMessage(getString(R.string.nolocationpermission))
                            .setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                    finish();
                                }
                            });

                    // create alert dialog
                    AlertDialog alertDialog = alertDialogBuilder.create();

                    // show it
                    alertDialog.show();

                }
                // Returns right after handling this request code. Other codes are ignored.
                return;
            }

        }
    }
}
