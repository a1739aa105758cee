package com.priretro.gpsinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priretro.gpsinfo.utils.LocationUtils;

public class BearingActivity extends AppCompatActivity {
    private static final String TAG = "Bearing";
    private static final int COMPASS_DEGREES = 360;

    private LocationManager lm;
    private MyLocationListener mll;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Orientation is fixed to portrait, so rotating the device does not recreate the activity
        // and run onCreate again.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_bearing);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        mll = new MyLocationListener();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Updates start here on first launch. onStop removes them, and onRestart requests them
        // again.
        launchListeners();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        launchListeners();
    }

    @Override
    protected void onStop() {
        super.onStop();
        stopListeners();
    }

    private void launchListeners() {

        if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
                // A minimum time and distance of 0 deliver every GPS fix, and each fix redraws the
                // whole screen.
                lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, mll);
        } else {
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
    }

    private void stopListeners() {
        if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
            lm.removeUpdates(mll);
        } else {
            // Without the permission the activity is closed instead of calling removeUpdates.
            finish();
        }
    }


    //Listener para obtener datos del GPS
    private class MyLocationListener implements LocationListener {

        @Override
        public void onLocationChanged(Location location) {


            // The cast drops the fraction, so a bearing of 271.8 becomes 271. A fix with no
            // bearing reports 0.0, which shows as 0.
            int graditos = (int)location.getBearing();
            ImageView bruju = (ImageView) findViewById(R.id.imgCompass);

            // The pivot sits at the image centre so it turns in place. Before layout the width and
            // height are 0, which would put the pivot at the top-left corner.
            bruju.setPivotX(bruju.getWidth() / 2);
            bruju.setPivotY(bruju.getHeight() / 2);

            // The image turns against the bearing: a bearing of 90 gives a rotation of 270, a
            // quarter turn counterclockwise. A bearing of 0 gives 360, the same as no rotation.
            int grados = COMPASS_DEGREES - graditos;
            bruju.setRotation(grados);

            //Obtenemos los controles
            TextView txVelocidad = (TextView) findViewById(R.id.txVelocidadBearing);
            TextView txDireccion = (TextView) findViewById(R.id.txDireccionBearing);
            TextView txLatitud = (TextView) findViewById(R.id.txLatBearing);
            // The values below are truncated, not rounded. Latitude 19.4326779 shows as 19.432677.
            // Speed in m/s times 3.6 is cut to whole km/h, so 10 m/s shows 36.
            TextView txLongitud = (TextView) findViewById(R.id.txLonBearing);

            //direccion
            //obtenemos la direccion (nombre a partir de grados)
            String direccion = LocationUtils.getDirectionByDegrees(graditos);
            //le anteponemos los grados con su etiqueta
            direccion = graditos + getString(R.string.lblBearingPrefix) + " " + direccion;
            //y por ultimo lo asignamos al label
            txDireccion.setText(direccion);

            //latitud
            //obtenemos latitud
            double lat = (int)(location.getLatitude() * 1E6) / 1E6;
            //concatenamos la etiqueta descripcion
            //mostramos el resultado en el campo de texto
            txLatitud.setText(getString(R.string.lblLatPrefix)+" " + Double.toString(lat));

            //Longitud
            //obtenemos la longitud
            double lon = (int)( location.getLongitude() * 1E6) / 1E6;
            //concatenamos la etiqueta descripcion
            //mostramos el resultado en el campo de texto
            txLongitud.setText(getString(R.string.lblLonPrefix) + " " + Double.toString(lon));

            //Velocidad
            //obtenemos la velocidad en kmh (la pasamos al sistema metrico de km  porhora
            double vel = location.getSpeed() * 60.0f * 60.0f / 1000.0f;
            //concatenamos la descripción
            //mostramos el resultado en el campo de texto
            txVelocidad.setText(getString(R.string.lblVelocidadPrefix) + " " + Integer.toString((int)vel));

        }

        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            // Any status change requests updates again. A request with the same listener replaces
            // the earlier one rather than adding a second.
            launchListeners();
        }

        @Override
        public void onProviderEnabled(String s) {
            // Enabling the provider requests the updates again, like a status change.
            launchListeners();
        }

        @Override
        public void onProviderDisabled(String s) {

        }
    }

}
