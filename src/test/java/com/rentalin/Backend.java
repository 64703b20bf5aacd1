package com.rentalin;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;
import com.rentalin.api.RestHelper;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

/**
 * The tests' side of the stub backend in stubs/, and the part of the host that a device does and
 * Robolectric does not.
 */
public final class Backend {
    /** The seeded administrator of stubs/data.json. */
    public static final String ADMIN_EMAIL = "admin@rentalin.nl";
    public static final String ADMIN_PASSWORD = "Beheer2024!";
    /** The seeded groups of stubs/data.json; the admin owns all three. */
    public static final String LINDE = "5f0000000000000000000001";
    public static final String ZONNEHOEK = "5f0000000000000000000002";
    public static final String PARKZICHT = "5f0000000000000000000003";

    private Backend() {
    }

    /**
     * Starts the stub server once for the whole test run and points the app at it, then makes the
     * app start as a fresh process would.
     */
    public static void start() throws Exception {
        if (System.getProperty("rentalin.api") == null) {
            Process server = new ProcessBuilder("node", "stubs/server.js", "0")
                    .redirectError(ProcessBuilder.Redirect.INHERIT)
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
            if (line == null || !line.startsWith("listening ")) {
                throw new IllegalStateException("The stub server did not start: " + line);
            }
            String address = "http://127.0.0.1:" + line.substring("listening ".length()).trim() + "/";
            System.setProperty("rentalin.api", address);
            System.setProperty("rentalin.storage", address + "files/");
        }
        // The client, the user and the key are cached in static fields, which outlive a test here.
        for (String name : new String[]{"restClient", "currentUser", "apiKey"}) {
            Field field = RestHelper.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A device starts the manifest's content providers; Robolectric does not.
        FirebaseApp.clearInstancesForTest();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** The user lets the app use the location, and the device stands at the given place. */
    public static void placeDevice(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** Registers a new user through the app's own service and returns the key. */
    public static String signup(String firstName, String lastName, String email, String password) throws Exception {
        return RestHelper.getInstance().getIndexService()
                .signup(firstName, lastName, email, password, "1234AB", "1")
                .execute().body().getUser().getToken();
    }

    /** A new user with a unique e-mail address. */
    public static String newUser(String firstName) throws Exception {
        return signup(firstName, "Test", "u" + System.nanoTime() + "@test.nl", "Geheim123!");
    }

    /** Joins a seeded group with role 2 (occupant) or 3 (visitor), as a valid invitation code allows. */
    public static void join(String token, String groupId, int role) throws Exception {
        RestHelper.getInstance().getGroupsService().joinUserGroup("Bearer " + token, groupId, role).execute();
    }

    public static String login(String email, String password) throws Exception {
        return RestHelper.getInstance().getIndexService()
                .login(email, password)
                .execute().body().getUser().getToken();
    }

    /** Stores the key as the app does after logging in. */
    public static void signIn(String token) {
        RestHelper.setApiKey(RuntimeEnvironment.getApplication(), token);
    }

    /** Runs the main looper, where the app's callbacks arrive, until the condition holds. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
