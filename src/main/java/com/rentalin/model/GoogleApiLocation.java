/*
 * Fetches the device's last known location through the fused location provider and stores it as
 * latitude and longitude strings. Callers construct it with a Context that is an Activity and an
 * Observable. When getLocation succeeds with a non-null location, it notifies the Observable so
 * observers can read the values through the getters. Without the coarse-location permission, it
 * asks for the fine-location permission instead and returns without a location.
 */
package com.rentalin.model;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;

public class GoogleApiLocation extends AppCompatActivity {
    private String latitude;
    private String longitude;
    private Context context;
    private Observable obLocation;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Request code passed to the permission request, so the Activity's permission result callback
     * can tell this request apart.
     */
    public static final int RequestPermissionCode = 1;


    public GoogleApiLocation(Context context, Observable obLocation) {
        this.context = context;
        this.obLocation = obLocation;

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public void getLocation() {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            // finding the last known user location and notify the observers when it is available
            fusedLocationClient.getLastLocation().addOnSuccessListener(((Activity) context), new OnSuccessListener<Location>() {
                @Override
                public void onSuccess(Location location) {
                    // A null last location keeps the previous values and notifies no one.
                    if(location != null) {
                        latitude = String.valueOf(location.getLatitude());
                        longitude = String.valueOf(location.getLongitude());
                        obLocation.update();
                    }
                }
            });
        } else {
            requestPermission();
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, RequestPermissionCode);
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }
}
