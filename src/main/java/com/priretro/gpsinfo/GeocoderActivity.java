/*
 * Shows a map image and the street address for a location, and updates both as the device moves.
 * On a fresh start it reads a Location from the intent extra "LAST_UBICA", starts a
 * DownloadImageTask for a map centred and marked at it and an AddressTask for its address, and
 * records it in ll. While the activity is started, GPS fixes reach MyLocationListener; onStop
 * removes them and onRestart requests them again. Each fix is measured against ll, and the map and
 * address are refreshed only when ll is null or the fix is 150 m or more away, after which ll
 * moves to that fix. Without location permission a dialog that cannot be cancelled closes the
 * activity.
 */
package com.priretro.gpsinfo;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.priretro.gpsinfo.utils.LocationUtils;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Locale;

public class GeocoderActivity extends AppCompatActivity {

    private static String TAG = "GEOCODER:::::: ";

    private LocationManager lm;
    private MyLocationListener mll;
    /**
     * Location whose map and address were last requested. It stays null until the intent supplies
     * one or the first fix arrives, and it is the reference point for the 150 m refresh rule.
     */
    private Location ll;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_geocoder);

        //Nos aseguramos de que la imagen sea un puntero
        ImageView imguz = (ImageView)this.findViewById(R.id.imgMapita);
        // The pointer image stays in place until a downloaded map bitmap replaces it.
        imguz.setImageResource(R.drawable.pointer);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().setRequestAgent("android_studio:ad_template").build();
        mAdView.loadAd(adRequest);

        Location ubicacion = null;

        //tomamos el valor del intent
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if(extras == null) {
                ubicacion = null;
            } else {
                // A missing key also gives null here, which is handled the same as having no
                // extras.
                ubicacion = (Location)extras.get("LAST_UBICA");
            }
        } else {
            ubicacion = null;
        }

        //dibujamos en el control de imagen el mapa correspondiente a
        //la ubicacion pasada por el intent

        if (ubicacion != null) {
            DownloadImageTask nuevoMapa = new DownloadImageTask((ImageView) findViewById(R.id.imgMapita));

            // The worker task fetches this URL and puts the decoded bitmap into imgMapita when it
            // finishes.
            nuevoMapa.execute("http://maps.googleapis.com/maps/api/staticmap?center="+
                    ubicacion.getLatitude()+","+ubicacion.getLongitude()+
                    "&zoom=18&size=800x600&maptype=roadmap&sensor=false&"+
                    "markers=color:red%7Clabel:A%7C"+ubicacion.getLatitude()+","+
                    ubicacion.getLongitude());

            //creamos el resolvedor de direcciones para cargar el campo de texto con la
            //direccion correspondiente a la ubicacion (LM)
            Geocoder Geo = new Geocoder(getApplicationContext(), Locale.getDefault());
            //stringbuilder para la direccion
            StringBuilder Addr = new StringBuilder();
            //objeto campo de texto para mostrar la direccion
            TextView txDireccionMapa = (TextView) GeocoderActivity.this.findViewById(R.id.txDireccionMapa);
            //intentamos obtener la direccion correspondiente a la ubicacion
            new AddressTask(Geo) {
                protected void onPostExecute(List<Address> direcciones) {
                    // A failed lookup (null) or an empty result list, where get(0) throws, lands
                    // in the catch and shows the error label.
                    try {
                        Addr.append(direcciones.get(0).getAddressLine(0)+"\n");
                        Addr.append(direcciones.get(0).getLocality()+"\n");
                        Addr.append(direcciones.get(0).getCountryName()+"\n");
                        txDireccionMapa.setText(Addr.toString());
                    } catch(Exception e) {
                        txDireccionMapa.setText(getString(R.string.lblErrorGetAddress));
                    }
                }
            }.execute(ubicacion);
            // Because ll is set here, a first GPS fix less than 150 m from the passed location
            // only shows the distance and does not reload the map.
            ll = ubicacion;
        }

        mll = new MyLocationListener();
        lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        // Called after mll and lm are assigned, because launchListeners registers mll with lm.
        launchListeners();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop removed the updates, so they are requested again when the activity comes back.
        launchListeners();
    }


    @Override
    protected void onStop() {
        super.onStop();
        stopListeners();
    }

    /**
     * With permission, mll is registered for GPS updates with a minimum time and distance of 0, so
     * every fix is delivered. Without it, the dialog cannot be dismissed except by OK, which
     * closes the activity.
     */
    private void launchListeners() {
        if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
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

    /**
     * If permission is gone by the time the activity stops, there is nothing to remove and the
     * activity is finished.
     */
    private void stopListeners() {
        if (LocationUtils.hasGPSLocationPermission(getApplicationContext())) {
            lm.removeUpdates(mll);
        } else {
            finish();
        }
    }

    private class MyLocationListener implements LocationListener {
        Geocoder Geo;

        @Override
        public void onLocationChanged(Location location) {

            // A new Geocoder is made on every fix, in the default locale, and handed to the lookup
            // task.
            Geo = new Geocoder(getApplicationContext(), Locale.getDefault());
            // A fresh builder for each fix, so a lookup result never mixes with an earlier
            // address.
            StringBuilder Addr = new StringBuilder();

            if (ll!=null) {
                // distanceTo gives metres as a float, and the cast truncates, so 149.9 m becomes
                // 149 and does not trigger a refresh.
                int distanciaHace = (int)ll.distanceTo(location);
                if (distanciaHace>=150) {
                    DownloadImageTask nuevoMapa = new DownloadImageTask((ImageView) findViewById(R.id.imgMapita));

                    nuevoMapa.execute("http://maps.googleapis.com/maps/api/staticmap?center=" +
                            location.getLatitude() + "," + location.getLongitude() +
                            "&zoom=18&size=800x600&maptype=roadmap&sensor=false&" +
                            "markers=color:red%7Clabel:A%7C" + location.getLatitude() + "," +
                            location.getLongitude());

                    new AddressTask(Geo) {
                        protected void onPostExecute(List<Address> direcciones) {
                            try {
                                Addr.append(direcciones.get(0).getAddressLine(0)+"\n");
                                Addr.append(direcciones.get(0).getLocality()+"\n");
                                Addr.append(direcciones.get(0).getCountryName()+"\n");
                                TextView txDireccionMapa = (TextView) findViewById(R.id.txDireccionMapa);
                                txDireccionMapa.setText(Addr.toString());
                            } catch(Exception e) {
                                Toast.makeText(getApplicationContext(), getString(R.string.errorGetAddress), Toast.LENGTH_LONG).show();
                            }
                        }
                    }.execute(location);
                    // ll moves only when a refresh happens, so the distance is measured from the
                    // last refreshed spot and not from the previous fix. With fixes every 100 m it
                    // shows 100, then at 200 it refreshes and the count starts again from there.
                    ll = location;
                }
                TextView txDistanciaHace = (TextView)findViewById(R.id.txDistanciaHace);
                // Shown on every fix once ll is set, whether or not the map was refreshed.
                txDistanciaHace.setText("Hace " + distanciaHace+" mts");
            } else {
                // First fix with no reference location: the map and address are always loaded and
                // the fix becomes ll.
                DownloadImageTask nuevoMapa = new DownloadImageTask((ImageView) findViewById(R.id.imgMapita));

                nuevoMapa.execute("http://maps.googleapis.com/maps/api/staticmap?center="+
                        location.getLatitude()+","+location.getLongitude()+
                        "&zoom=18&size=800x600&maptype=roadmap&sensor=false&"+
                        "markers=color:red%7Clabel:A%7C"+location.getLatitude()+","+
                        location.getLongitude());


                new AddressTask(Geo) {
                    protected void onPostExecute(List<Address> direcciones) {
                        try {
                            Addr.append(direcciones.get(0).getAddressLine(0)+"\n");
                            Addr.append(direcciones.get(0).getLocality()+"\n");
                            Addr.append(direcciones.get(0).getCountryName()+"\n");
                            TextView txDireccionMapa = (TextView) findViewById(R.id.txDireccionMapa);
                            txDireccionMapa.setText(Addr.toString());
                        } catch(Exception e) {
                            Toast.makeText(getApplicationContext(), "Error al obtener direccion", Toast.LENGTH_LONG).show();
                        }
                    }
                }.execute(location);
                ll = location;
            }
        }

        /**
         * Each status change calls launchListeners again, which registers mll anew or, if
         * permission is now missing, shows the closing dialog.
         */
        @Override
        public void onStatusChanged(String s, int i, Bundle bundle) {
            launchListeners();
        }

        @Override
        public void onProviderEnabled(String s) {
            launchListeners();
        }

        /**
         * Nothing happens when GPS is disabled. The registration stays in place, and
         * onProviderEnabled registers again when GPS returns.
         */
        @Override
        public void onProviderDisabled(String s) {

        }
    }
    /**
     * Looks up the address of a location on a worker thread, because getFromLocation waits on the
     * network. Any failure gives a null list. Each use writes its own onPostExecute, which runs on
     * the UI thread.
     */
    private abstract class AddressTask extends AsyncTask<Location, Void, List<Address>> {
        Geocoder geo;

        public AddressTask(Geocoder geo) {
            this.geo = geo;
        }

        /**
         * Asks for at most one address for the first location passed. Each execute call in this
         * class passes exactly one.
         */
        protected List<Address> doInBackground(Location... donde) {
            try {
                return geo.getFromLocation(donde[0].getLatitude(), donde[0].getLongitude(), 1);
            } catch (Exception e) {
                // Any failure, including a geocoder without network, becomes null, and
                // onPostExecute handles it in its catch block.
                return null;
            }
        }
    }

    /**
     * Downloads the image at a URL on a worker thread, decodes it to a Bitmap and places it in the
     * given ImageView on the UI thread.
     */
    private class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        ImageView bmImage;

        public DownloadImageTask(ImageView bmImage) {
            this.bmImage = bmImage;
        }

        protected Bitmap doInBackground(String... urls) {
            String urldisplay = urls[0];
            Bitmap mIcon11 = null;
            try {
                InputStream in = new URL(urldisplay).openStream();
                mIcon11 = BitmapFactory.decodeStream(in);
                in.close();
            } catch (Exception e) {
                // Appending "" turns a null exception message into the text "null" before it is
                // logged.
                Log.e(TAG, e.getMessage()+"");
                e.printStackTrace();
            }
            // Null when the download or the decoding failed.
            return mIcon11;
        }

        protected void onPostExecute(Bitmap result) {
            // Runs on the UI thread. A null result leaves the view with no bitmap.
            bmImage.setImageBitmap(result);
        }
    }

}
