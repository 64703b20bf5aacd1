/*
 * Declares the Retrofit calls for questions: listing the user's own, reading, editing, closing and
 * deleting one by id, posting a new one, and fetching questions/start. Every call sends the
 * caller's bearer string as Authorization and asks for JSON.
 */
package com.rentalin.api;

import com.rentalin.model.NewQuestion;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public interface QuestionsService {

    @Headers({"Accept: application/json"})
    @GET("questions/me")
    Call<UserQuestionsResponse> myQuestions(
            @Header("Authorization") String bearer
    );

    @Headers({"Accept: application/json"})
    @GET("questions/{id}")
    Call<UserQuestionResponse> detailsQuestion(
            @Header("Authorization") String bearer,
            @Path("id") String id);

    /**
     * Sends PUT questions/{id} with only a closed form field; changeDetailsQuestion uses the same
     * path with a text field, so the field sent decides what changes.
     */
    @Headers({"Accept: application/json"})
    @PUT("questions/{id}")
    @FormUrlEncoded
    Call<UserQuestionResponse> closeQuestion(
            @Header("Authorization") String bearer,
            @Path("id") String id,
            @Field("closed") String closed
    );

    /**
     * The NewQuestion body is serialized to JSON by the Gson converter, unlike the form-encoded
     * calls here.
     */
    @Headers({"Accept: application/json"})
    @POST("questions")
    Call<UserQuestionsResponse> setQuestion(
            @Header("Authorization") String bearer,
            @Body NewQuestion question
    );

    @PUT("questions/{id}")
    @Headers({"Accept: application/json"})
    @FormUrlEncoded
    Call<UserQuestionResponse> changeDetailsQuestion(
            @Header("Authorization") String bearer,
            @Path("id") String id,
            @Field("text") String text
    );

    @DELETE("questions/{id}")
    @Headers({"Accept: application/json"})
    Call<UserQuestionResponse> removeQuestion(
            @Header("Authorization") String bearer,
            @Path("id") String id
    );

    /**
     * Its reply is parsed into plain strings, not question objects.
     */
    @Headers({"Accept: application/json"})
    @GET("questions/start")
    Call<OtherQuestionsResponse> otherQuestions(
            @Header("Authorization") String bearer
    );
}
