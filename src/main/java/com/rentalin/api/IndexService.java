/*
 * Declares the Retrofit calls for logging in, signing up, reading the about data and checking the
 * current account. Login and signup post form fields without an Authorization header and return
 * the logged-in user; about and rolecheck take the caller's bearer string.
 */
package com.rentalin.api;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface IndexService {

    @POST("login")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<UserLoginRegisterResponse> login(
            @Field("email") String email,
            @Field("password") String password);

    @POST("signup")
    @FormUrlEncoded
    @Headers({"Accept: application/json"})
    Call<UserLoginRegisterResponse> signup(
            @Field("firstName") String firstName,
            @Field("lastName") String lastName,
            @Field("email") String email,
            @Field("password") String password,
            @Field("zipCode") String zipcode,
            @Field("houseNumber") String houseNumber);

    @GET("about")
    @Headers({"Accept: application/json"})
    Call<ApiAbout> about(
            @Header("Authorization") String bearer
    );

    /**
     * The path ends in "?" and the name query parameter follows it; Retrofit leaves the parameter
     * out when name is null.
     */
    @GET("me?")
    @Headers({"Accept: application/json"})
    Call<UserLoginRegisterResponse> rolecheck(
            @Header("Authorization") String bearer,
            @Query("name") String name);

}
