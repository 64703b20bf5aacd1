/*
 * Keeps session state in static fields shared across the process: one RestClient, the API key
 * mirrored from the default shared preferences, and a cached current user. getApiKey, setApiKey
 * and removeApiKey keep the preference and the cached key in step. loadCurrentUser builds its
 * bearer header straight from the cached key, so getApiKey or setApiKey must have run first. The
 * Firebase device token is sent to the server through the same shared client.
 */
package com.rentalin.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.rentalin.callback.VolleyCallback;
import com.rentalin.model.User;
import com.google.firebase.messaging.FirebaseMessaging;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RestHelper {
    private static RestClient restClient;
    private static User currentUser;
    private static String apiKey;

    private static final String KEYNAME = "apikey";

    public static RestClient getInstance() {
        if (restClient == null) {
            // Lazily create a single shared client
            restClient = new RestClient();
        }
        return restClient;
    }

    public static String getApiKey(Context context) {
        // A null or blank cached key counts as missing, so the preference is read again; with
        // nothing stored the result is null.
        if (apiKey == null || apiKey.trim().length() == 0) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            apiKey = prefs.getString(KEYNAME, null);
        }
        return apiKey;
    }

    public static void setApiKey(Context context, String apiKey) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEYNAME, apiKey);
        // apply writes to disk in the background, but the in-memory preferences change at once, so
        // an immediate getApiKey sees the new value.
        editor.apply();
        // Caching the key here lets later getApiKey calls skip reading preferences.
        RestHelper.apiKey = apiKey;
    }

    /**
     * Clears both the stored and the cached key, and forgets the cached currentUser.
     */
    public static void removeApiKey(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(KEYNAME);
        editor.apply();
        apiKey = null;
        currentUser = null;
    }

    /**
     * Fetches the Firebase messaging token asynchronously and sends it with the given bearer
     * string. A failed fetch or a null token ends quietly, and the server's answer is only logged.
     */
    public static void updateFirebaseDeviceToken(String bearer) {
        // Get firebase token
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            if (!task.isSuccessful()) return;

            String token = task.getResult();

            // No token available
            if (token == null) return;

            getInstance().getUsersService()
                    .updateDeviceToken(bearer, token)
                    .enqueue(new Callback<UserResponse>() {
                        @Override
                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                            // Retrofit sets an error body only for non-2xx statuses, so success is
                            // judged by its absence, not by the parsed body.
                            if (response.errorBody() == null) {
                                Log.d("SocialAppL", "Updated device token (server)");
                            } else {
                                Log.e("SocialAppL", "Error while updating device token");
                            }
                        }

                        @Override
                        public void onFailure(Call<UserResponse> call, Throwable t) {
                            Log.e("SocialAppL", "Error while updating device token. Message: " + t.getMessage());
                        }
                    });
        });
    }

    /**
     * Hands the current user to the callback, from the cache when set, else from users/me with the
     * cached key. Every outcome goes through onSuccess, with null meaning no user, so callers must
     * check for null.
     */
    public static void loadCurrentUser(final VolleyCallback callback) {
        if (currentUser != null) {
            // Instantly call the callback. No delay
            callback.onSuccess(currentUser);
        } else {
            getInstance().getUsersService()
                    .me("Bearer " + apiKey)
                    .enqueue(new Callback<UserResponse>() {
                        @Override
                        public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                            // Retrofit parses a body only for successful statuses, so a null here
                            // also covers server errors.
                            UserResponse userResponse = response.body();
                            if (userResponse != null) {
                                // Wraps the API user in the app's User model and keeps it until
                                // removeApiKey clears it.
                                currentUser = new User(userResponse.getUser());
                                // Call the callback with the current user
                                callback.onSuccess(currentUser);
                            } else {
                                // Clearing the cache makes the next call ask the server again.
                                currentUser = null;
                                callback.onSuccess(null);
                            }
                        }

                        @Override
                        public void onFailure(Call<UserResponse> call, Throwable t) {
                            // A network failure leaves the cache unset and reports no user.
                            callback.onSuccess(null);
                        }
                    });
        }
    }
}
