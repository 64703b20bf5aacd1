/*
 * Deletes the signed-in account in three steps, each started from the one before: a confirmation
 * dialog, a fetch of the current user for the id, and the delete call. A failure at any step ends
 * in the same error dialog. Only a successful delete removes the stored key and restarts at
 * registration.
 */
package com.rentalin.api_calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.rentalin.R;
import com.rentalin.RegisterActivity;
import com.rentalin.api.RestHelper;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds the api calls of the settings screen
public class SettingsApiCalls {
    /**
     * Deletes the signed-in user's account once the user confirms. Afterwards the stored key is
     * removed and registration opens over a cleared task, as if the app had never been used.
     */
    public void DeleteAccount(final String apiKey, final Context context, final Activity activity) {
        // Cancel passes no listener, so it only closes the dialog and nothing is deleted.
        new AlertDialog.Builder(context)
                .setTitle(R.string.delete_account)
                .setMessage(R.string.delete_account_message)
                .setPositiveButton(R.string.delete_account_confirm, (dialog, which) ->
                        // The service deletes by user id, which only the user's own record holds.
                        RestHelper.loadCurrentUser(user -> {
                            // No user record means no id to delete by, so the delete is not
                            // attempted.
                            if (user == null) {
                                showError(context);
                                return;
                            }
                            RestHelper.getInstance().getUsersService()
                                    .deleteAccount("Bearer " + apiKey, user.getId())
                                    .enqueue(new Callback<JsonObject>() {
                                        @Override
                                        public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                                            // isSuccessful covers any 2xx status; the reply body
                                            // itself is not read.
                                            if (response.isSuccessful()) {
                                                // The key goes before registration opens, so the new
                                                // task starts without the deleted account's token.
                                                RestHelper.removeApiKey(context);
                                                Intent intent = new Intent(activity, RegisterActivity.class);
                                                // CLEAR_TASK works only together with NEW_TASK; the
                                                // pair drops every activity of the old task, so Back
                                                // cannot return to screens of the deleted account.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                activity.startActivity(intent);
                                            } else {
                                                showError(context);
                                            }
                                        }

                                        @Override
                                        public void onFailure(Call<JsonObject> call, Throwable t) {
                                            showError(context);
                                        }
                                    });
                        }))
                .setNegativeButton(R.string.delete_account_cancel, null)
                .show();
    }

    /**
     * Shared by all three failure points; its OK button only closes it.
     */
    private void showError(Context context) {
        new AlertDialog.Builder(context)
                .setMessage(R.string.delete_account_error)
                .setPositiveButton(R.string.ok, null)
                .show();
    }
}
