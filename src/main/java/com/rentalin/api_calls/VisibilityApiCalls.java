/*
 * Sends one group's share setting to the groups service and reacts only when saving fails. A
 * failed save, whether by error status or network failure, shows the same non-cancelable dialog
 * whose OK button pops the activity's fragment back stack, leaving the screen that made the
 * change. A successful reply produces no visible result.
 */
package com.rentalin.api_calls;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.rentalin.api.ApiUserGroup;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserGroupsResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds all the api calls for an visibility
public class VisibilityApiCalls {
    /**
     * Sends the share value of userGroup for its id through editUserGroupShare. Only
     * failure is shown to the user.
     */
    public void saveGroupVisibility(String authToken, final Context context, ApiUserGroup userGroup, final Activity activity){
        // Only the id and share value of userGroup are sent.
        RestHelper.getInstance().getGroupsService()
                .editUserGroupShare("Bearer " + authToken, "application/json",userGroup.getId(),userGroup.getShare())
                .enqueue(new Callback<UserGroupsResponse>() {
                    @Override
                    public void onResponse(Call<UserGroupsResponse> call, Response<UserGroupsResponse> response) {
                        UserGroupsResponse userGroupsResponse = response.body();
                        // Retrofit leaves the body null for non-2xx statuses, so this branch
                        // covers server errors; any parsed body is taken as saved.
                        if(userGroupsResponse == null){
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            // setCancelable(false) means back or an outside tap cannot close the
                            // dialog, so OK is the only way out and the pop always follows.
                            builder.setMessage("De wijzigingen zijn niet opgeslagen vanwege een fout!")
                                    .setCancelable(false)
                                    .setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Uses the framework fragment manager, so it pops only
                                            // fragments added through getFragmentManager.
                                            activity.getFragmentManager().popBackStack();
                                        }
                                    });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserGroupsResponse> call, Throwable t) {
                        // Same dialog as the error-status branch, so the user sees no difference
                        // between a server error and a lost connection.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setMessage("De wijzigingen zijn niet opgeslagen vanwege een fout!")
                                .setCancelable(false)
                                .setPositiveButton("OK" , new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        activity.getFragmentManager().popBackStack();
                                    }
                                });
                        AlertDialog alert = builder.create();
                        alert.show();
                    }
                });
    }
}
