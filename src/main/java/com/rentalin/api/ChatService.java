/*
 * Retrofit interface for the chat endpoints; each method sends the token as the Authorization
 * header and asks for JSON. The open calls return a ChatResponse with the chat, while the check
 * calls return only a found flag. Each has a variant that adds a responder id as a second path
 * segment. The returned Call does nothing until it is executed or enqueued.
 */
package com.rentalin.api;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public interface ChatService {

    @Headers("Accept: application/json")
    @GET("chats/open/{id}")
    Call<ChatResponse> open(@Header("Authorization") String token, @Path("id") String id);

    @Headers("Accept: application/json")
    @GET("chats/open/{id}/{responder}")
    Call<ChatResponse> openWithResponder(@Header("Authorization") String token, @Path("id") String id, @Path("responder") String responderId);

    @Headers("Accept: application/json")
    @GET("chats/check/{id}")
    Call<CheckChatResponse> checkChat(@Header("Authorization") String token, @Path("id") String id);

    @Headers("Accept: application/json")
    @GET("chats/check/{id}/{responder}")
    Call<CheckChatResponse> checkChatWithResponder(@Header("Authorization") String token, @Path("id") String id, @Path("responder") String responderId);

}
