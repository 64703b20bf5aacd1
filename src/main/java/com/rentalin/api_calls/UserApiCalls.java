/*
 * Fetches and updates user data through the users service, keeping the latest fetched user in one
 * field and the errors of the latest update in a list. The fetch methods reset the field, enqueue
 * the request, and on a reply with a body build a User and call the given Observable's update,
 * after which getUser returns it. updateMe instead records errors and always runs the caller's
 * Runnable, which can then read getErrorMessages.
 */
package com.rentalin.api_calls;

import com.rentalin.api.ApiError;
import com.rentalin.api.RestHelper;
import com.rentalin.api.UserResponse;
import com.rentalin.model.Observable;
import com.rentalin.model.User;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

//holds all the api calls for an user
public class UserApiCalls {
    /**
     * Shared by getUserbyId and getMe; null from the start of a fetch until its reply arrives, and
     * with two fetches pending the last reply to arrive wins.
     */
    User user;
    private List<ApiError> errorMessages = new ArrayList<>();

    /**
     * Returns the current list object; each updateMe reply replaces it with a new one, so a list
     * fetched earlier is not changed afterwards.
     */
    public List<ApiError> getErrorMessages() {
        return errorMessages;
    }

    //gets user by id
    public void getUserbyId(String authorizationToken, String userId, final Observable obUsers) {
        //clear old user
        user = null;

        RestHelper.getInstance().getUsersService()
                .getUserById("Bearer " + authorizationToken, userId)
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        UserResponse userResponse = response.body();
                        // On an error status or a network failure the observer is never called and
                        // user stays null.
                        if (userResponse != null) {
                            user = new User(userResponse.getUser());
                            obUsers.update();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {

                    }
                });
    }

    //gets MY user based on given authorization token
    public void getMe(String authorizationToken, final Observable obUser) {
        //clear old user
        user = null;

        RestHelper.getInstance().getUsersService()
                .me("Bearer " + authorizationToken)
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        UserResponse userResponse = response.body();
                        if (userResponse != null) {
                            user = new User(userResponse.getUser());
                            // update runs only after user is set, so an observer calling getUser
                            // sees the new value.
                            obUser.update();
                        }
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {

                    }
                });
    }


    //updates MY user based on given authorization token
    public void updateMe(String authorizationToken, String firstName, String lastName, String email, String zipCode, String houseNumber, String address, String city, String birthDate, String bio, String remarks, String image, final Runnable callback) {
        RestHelper.getInstance().getUsersService()
                .updateMe("Bearer " + authorizationToken, firstName, lastName, email, zipCode, houseNumber, address, city, birthDate, bio, remarks, image)
                .enqueue(new Callback<UserResponse>() {
                    @Override
                    public void onResponse(Call<UserResponse> call, Response<UserResponse> response) {
                        // A fresh list drops the errors of the previous update before any new ones
                        // are stored.
                        errorMessages = new ArrayList<>();
                        if (response.body() == null) {
                            // An error status has no body; the update was not made.
                            errorMessages.add(new ApiError("status", response.code() + " " + response.message()));
                        } else if (response.body().hasErrors()) {
                            // Errors reported inside a successful body replace the list; a body
                            // without errors leaves it empty, which the callback can read as
                            // success.
                            errorMessages = response.body().getErrors();
                        }
                        // The callback runs for every response, error statuses included, and on a
                        // network failure.
                        callback.run();
                    }

                    @Override
                    public void onFailure(Call<UserResponse> call, Throwable t) {
                        errorMessages = new ArrayList<>();
                        // String.valueOf turns a null exception message into the text "null"
                        // rather than passing null to ApiError.
                        errorMessages.add(new ApiError("network", String.valueOf(t.getMessage())));
                        callback.run();
                    }
                });
    }

    //getter user
    public User getUser() {
        return user;
    }
}
