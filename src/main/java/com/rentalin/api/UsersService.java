/*
 * Declares the Retrofit calls on user accounts: reading the current user or one by id, updating
 * the profile, deleting an account and storing the Firebase device token. Each call takes the
 * bearer string as its token parameter and asks for JSON, and all but deleteAccount parse into
 * UserResponse.
 */
package com.rentalin.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface UsersService {

    /**
     * Sends every profile field as a form field on each call; Retrofit leaves out fields whose
     * value is null, so null leaves that field out of the request.
     */
    @PUT("users/me")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<UserResponse> updateMe(
            @Header("Authorization") String token,
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("email") String email,
            @Field("zipCode") String zipCode,
            @Field("houseNumber") String houseNumber,
            @Field("address") String address,
            @Field("city") String city,
            @Field("birthDate") String birthDate,
            @Field("bio") String bio,
            @Field("remarks") String remarks,
            @Field("image") String image
    );

    /**
     * Returns the raw JsonObject instead of a typed response, so callers read the reply
     * themselves.
     */
    @DELETE("users/{id}")
    @Headers({"Accept: application/json"})
    Call<JsonObject> deleteAccount(
            @Header("Authorization") String token,
            @Path("id") String id
    );

    /**
     * RestHelper.loadCurrentUser calls this with "Bearer " plus the cached key and caches the user
     * it returns.
     */
    @GET("users/me")
    @Headers({"Accept: application/json"})
    Call<UserResponse> me(
            @Header("Authorization") String token
    );

    /**
     * Same reply shape as me, but for any user id placed in the path.
     */
    @GET("users/{id}")
    @Headers({"Accept: application/json"})
    Call<UserResponse> getUserById(
            @Header("Authorization") String token,
            @Path("id") String userId
    );

    // Update the firebase device token
    @PUT("users/me/devicetoken")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<UserResponse> updateDeviceToken(
            @Header("Authorization") String token,
            @Field("deviceToken") String deviceToken
    );
}
