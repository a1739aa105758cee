/*
 * Converts Android location data into display values: the distance between two Location points in
 * kilometres or miles, a heading as a sixteen-point compass label, and whether location
 * permissions are granted. The static methods share no state beyond the log tag.
 */
package com.priretro.gpsinfo.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

public class LocationUtils {

    private static final String TAG = "LocationUtils";

    /**
     * Measures the straight-line distance in meters with Location.distanceTo, then divides it by
     * the meters in one unit. Any unit code other than KILOMETROS or MILLAS logs an error and
     * throws IllegalArgumentException.
     */
    public static double
    calculateDistance(Location pointFrom, Location pointTo, int medida) {
        /*
        RETORNA DISTANCIA EN MILLAS o KM*/
        double distancia = pointFrom.distanceTo(pointTo);
        double ret;
        double factor = 0;

        try {
            switch (medida){
                case Units.KILOMETROS: factor = 1000;
                    break;
                case Units.MILLAS: factor = 1609.344;
                    break;
                default:
                    Log.e(TAG, "Especificar KILOMETROS o MILLAS");
                    throw new IllegalArgumentException("Medida no válida");
            }
        } catch (IllegalArgumentException e) {
            throw e;
        } catch (Exception ex) {
            Log.e(TAG, ex.getMessage()+"");
        } finally {
            // Above one unit, the whole part is kept and the fraction is rounded to two decimals:
            // 2345.6 m in kilometres gives 2.3456, the fraction 34.56 rounds to 35, and the result
            // is 2.35. At or below one unit the value stays in meters and is floored, so 800.7 m
            // gives 800.
            if(distancia > factor) {
                double res = (distancia/factor);
                double re = Math.floor(res);
                res = (Math.round((res - re)*Math.pow(10,2)));
                res = (res/Math.pow(10,2))+re;
                ret = res;
            } else {
                ret = Math.floor(distancia);
            }
        }

        return ret;
    }

    /**
     * True only when both fine and coarse location permissions are granted.
     */
    public static boolean
    hasAllLocationPermissions(Context c){
        return ActivityCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED;
    }
    public static boolean
    hasNetworkLocationPermission(Context c){
        return (ActivityCompat.checkSelfPermission(c, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }
    public static boolean
    hasGPSLocationPermission(Context c){
        return (ActivityCompat.checkSelfPermission(c, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Maps a heading to one of sixteen 22.5-degree sectors centred on the compass points, with
     * inclusive upper bounds, so 11.25 gives N and 11.3 gives NNE; west labels use O. North wraps
     * around zero, so any value above 348.75 or at or below 11.25, negatives included, gives N,
     * while NaN matches no test and returns null.
     */
    public static String
    getDirectionByDegrees(double grados){
        String ret = null;

        if (grados > 348.75 || grados <= 11.25) ret = "N";
        if (grados > 11.25 && grados <= 33.75) ret = "NNE";
        if (grados > 33.75 && grados <= 56.25) ret = "NE";
        if (grados > 56.25 && grados <= 78.75) ret = "ENE";
        if (grados > 78.75 && grados <= 101.25) ret = "E";
        if (grados > 101.25 && grados <= 123.75) ret = "ESE";
        if (grados > 123.75 && grados <= 146.25) ret = "SE";
        if (grados > 146.25 && grados <= 168.75) ret = "SSE";
        if (grados > 168.75 && grados <= 191.25) ret = "S";
        if (grados > 191.25 && grados <= 213.75) ret = "SSO";
        if (grados > 213.75 && grados <= 236.25) ret = "SO";
        if (grados > 236.25 && grados <= 258.75) ret = "OSO";
        if (grados > 258.75 && grados <= 281.25) ret = "O";
        if (grados > 281.25 && grados <= 303.75) ret = "ONO";
        if (grados > 303.75 && grados <= 326.25) ret = "NO";
        if (grados > 326.25 && grados <= 348.75) ret = "NNO";

        return ret;
    }
}
